/*
 * Checks how wind pushes entities in front of the player. It covers which kinds move, from which
 * stage, how mass, distance and look pitch change the push, how a wall shadows it and when the
 * push sound plays. Tests summon entities by command, take the numeric id from the reply, advance
 * ticks and parse each entity's velocity out of the entities listing.
 */
package com.example.vozdukhan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.vozdukhan.config.VozdukhanConfig;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class EntityWindTest {
    private static final String HURRICANE = "{\"debugForceWindPower\": true, \"debugForcedVoiceLevel\": 0.8, \"microphoneEnabled\": false";

    // The player's eyes are at 0.5 65.62 0.5; entities are summoned with their middle at eye height.
    private static String summonAhead(String type, double height, double distance) {
        // The y is eye height minus half the entity's height and the distance is added to z, the
        // southward axis. For example, a 1.95-high zombie 2 blocks ahead is summoned at 0.5 64.645
        // 2.5. Locale.ROOT keeps a dot as the decimal separator the command expects.
        return String.format(Locale.ROOT, "summon %s 0.5 %.3f %.3f", type, 65.62 - height / 2, 0.5 + distance);
    }

    private static double[] velocity(TestGame game, int id) {
        // Finds the listing line for entity #id and captures the three comma-separated velocity
        // parts inside velocity=(...). It fails the test if that id is not listed.
        Matcher matcher = Pattern.compile("entity #" + id + " \\S+ pos=\\(.*?\\) velocity=\\((\\S+), (\\S+), (\\S+)\\)")
                .matcher(game.run("entities"));
        assertTrue(matcher.find(), "entity #" + id);
        return new double[] {Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2)),
                Double.parseDouble(matcher.group(3))};
    }

    private static int summon(TestGame game, String command) {
        // The first #digits in the summon reply is taken as the new entity's id, and the test
        // fails if the reply has none.
        Matcher matcher = Pattern.compile("#(\\d+)").matcher(game.run(command));
        assertTrue(matcher.find(), command);
        return Integer.parseInt(matcher.group(1));
    }

    private static double length(double[] v) {
        // Euclidean length of a velocity; exactly 0.0 only when the entity is fully at rest.
        return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }

    @Test
    void windPushesMobsAnimalsAndVillagersInTheConeAway() throws Exception {
        TestGame game = TestGame.start(HURRICANE + "}");
        int zombie = summon(game, summonAhead("zombie", 1.95, 2));
        int cow = summon(game, summonAhead("cow", 1.4, 2));
        int villager = summon(game, summonAhead("villager", 1.95, 2));
        // A negative distance places this cow 2 blocks behind the player, outside the wind.
        int behind = summon(game, summonAhead("cow", 1.4, -2));

        game.run("ticks 20");

        for (int id : new int[] {zombie, cow, villager}) {
            double[] v = velocity(game, id);
            // Each entity ahead must move south faster than 0.05 and more south than sideways.
            assertTrue(v[2] > 0.05 && v[2] > Math.abs(v[0]), "#" + id + " blown south: " + v[2]);
        }
        assertEquals(0.0, length(velocity(game, behind)));
    }

    @Test
    void entityWindStartsAtTheConfiguredStage() throws Exception {
        // Voice level 0.3 gives the WIND stage, and a chicken 0.6 blocks ahead is already pushed
        // at that stage.
        TestGame game = TestGame.start("{\"debugForceWindPower\": true, \"debugForcedVoiceLevel\": 0.3, \"microphoneEnabled\": false}");
        int chicken = summon(game, summonAhead("chicken", 0.7, 0.6));
        game.run("ticks 40");
        double[] atWind = velocity(game, chicken);
        assertEquals("WIND", game.mod().getPowerManager().getCurrentStage().name());
        assertTrue(atWind[2] > 0, "pushed at WIND: " + atWind[2]);

        // Raising the minimum stage to STORM stops further pushes, so the chicken's z velocity
        // must read exactly as before.
        game.mod().getConfig().entityWindMinStage = "STORM";
        game.run("ticks 40");
        assertEquals(atWind[2], velocity(game, chicken)[2]);
    }

    @Test
    void lighterAndNearerEntitiesAreBlownHarder() throws Exception {
        TestGame game = TestGame.start(HURRICANE + "}");
        int chicken = summon(game, summonAhead("chicken", 0.7, 2));
        int cow = summon(game, summonAhead("cow", 1.4, 2));
        int farChicken = summon(game, summonAhead("chicken", 0.7, 5));

        game.run("ticks 20");

        double near = length(velocity(game, chicken));
        double heavy = length(velocity(game, cow));
        double far = length(velocity(game, farChicken));
        // The chicken must move more than three times as fast as a cow at the same spot, and more
        // than twice as fast as a chicken at 5 blocks.
        assertTrue(heavy > 0 && near > 3 * heavy, "chicken " + near + " cow " + heavy);
        assertTrue(far > 0 && near > 2 * far, "near " + near + " far " + far);
    }

    @Test
    void lookingUpLiftsAndLookingDownPushesDown() throws Exception {
        TestGame game = TestGame.start(HURRICANE + "}");
        // Two chickens 1.41 blocks ahead, one above and one below the eye line, lying roughly
        // along an upward and a downward look.
        int above = summon(game, "summon chicken 0.5 66.68 1.91");
        int below = summon(game, "summon chicken 0.5 63.86 1.91");

        // The look command takes yaw then pitch; pitch -45 looks up and 45 looks down, with 10
        // ticks for each.
        game.run("look 0 -45", "ticks 10", "look 0 45", "ticks 10");

        double[] lifted = velocity(game, above);
        double[] pressed = velocity(game, below);
        // Looking up must lift the upper chicken faster than it moves south, while looking down
        // gives the lower one a negative y velocity.
        assertTrue(lifted[1] > lifted[2] && lifted[2] > 0, "looking up lifts: " + lifted[1] + " " + lifted[2]);
        assertTrue(pressed[1] < 0 && pressed[2] > 0, "looking down pushes down: " + pressed[1]);
    }

    @Test
    void armorStandsProjectilesAndTheEnderDragonAreLeftAlone() throws Exception {
        TestGame game = TestGame.start(HURRICANE + ", \"windAffectsEntities\": false}");
        VozdukhanConfig config = game.mod().getConfig();
        // A tiny resistance multiplier and bosses allowed ensure weak wind cannot explain why the
        // excluded kinds stay still.
        config.entityWindResistanceMultiplier = 0.01f;
        config.entityWindAffectsBosses = true;
        int zombie = summon(game, summonAhead("zombie", 1.95, 2));
        int armorStand = summon(game, summonAhead("armor_stand", 1.975, 2));
        int arrow = summon(game, summonAhead("arrow", 0.5, 2));
        int dragon = summon(game, summonAhead("ender_dragon", 8, 2));

        game.run("ticks 10");
        // The zombie still moves here even though windAffectsEntities is false in the file.
        assertTrue(velocity(game, zombie)[2] > 0);
        for (int id : new int[] {armorStand, arrow, dragon}) {
            assertEquals(0.0, length(velocity(game, id)), "#" + id);
        }

        // With armor stands and projectiles enabled both start moving; the dragon stays at rest
        // even with bosses allowed.
        config.entityWindAffectsArmorStands = true;
        config.entityWindAffectsProjectiles = true;
        game.run("ticks 10");
        assertTrue(velocity(game, armorStand)[2] > 0);
        assertTrue(velocity(game, arrow)[2] > 0);
        assertEquals(0.0, length(velocity(game, dragon)));
    }

    @Test
    void wallShadowsEntitiesBehindIt() throws Exception {
        TestGame game = TestGame.start(HURRICANE + "}");
        int zombie = summon(game, summonAhead("zombie", 1.95, 3));
        // A 5x5 obsidian wall at z=2 stands between the player and the zombie 3 blocks ahead;
        // removing it lets the zombie move.
        game.run("fill -2 63 2 2 67 2 obsidian", "ticks 20");
        assertEquals(0.0, length(velocity(game, zombie)));

        game.run("fill -2 63 2 2 67 2 air", "ticks 20");
        assertTrue(velocity(game, zombie)[2] > 0);
    }

    @Test
    void onlyStrongPushesPlayTheEntityPushSound() throws Exception {
        TestGame game = TestGame.start(HURRICANE + "}");
        int chicken = summon(game, summonAhead("chicken", 0.7, 3));
        // At level 0.8 the chicken is pushed, yet no push sound plays.
        String weak = game.run("ticks 20", "status");
        assertTrue(velocity(game, chicken)[2] > 0);
        assertFalse(weak.contains("vozdukhan:entity_wind_push"), weak);

        // At level 1.0 the push is strong enough, and the sound is expected at the chicken's block
        // position 0 65 3.
        game.mod().getConfig().debugForcedVoiceLevel = 1.0f;
        String strong = game.run("ticks 20", "status");
        assertTrue(Pattern.compile("sound played: vozdukhan:entity_wind_push neutral .* at 0 65 3").matcher(strong).find(), strong);
    }
}
