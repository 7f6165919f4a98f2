/*
 * Holds the client's tuning values, grouped as microphone input, wind visuals, tornadoes, sounds,
 * and block and entity effects, as public mutable fields saved as JSON. load parses the file with
 * Gson, repairs blank, non-positive and old default values in applyMissingDefaults, and applies
 * the named preset over the NORMAL baseline. It then re-reads the same JSON into the same object,
 * so preset values survive only for keys the file lacks. applyPreset always runs
 * applyNormalGameplayPreset first and applyWorldSafetyMode last. The selection, reset and
 * emergency methods change fields in place and end with save, which rewrites the whole file.
 */
package com.example.vozdukhan.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gson reads and writes every non-static field by reflection, so each public instance field below
 * is a JSON key with exactly the field's name. If a field is renamed, older files lose that value,
 * and it then comes from the initializer, the repair pass or the preset. Fields are read and
 * changed in place, and this class does no synchronization.
 */
public class VozdukhanConfig {

    /**
     * Older spelling of the death preset name, kept so that applyPreset and isDeathPresetName
     * still accept it. applyPreset rewrites it to DEATH_PRESET, so the next save stores the
     * current spelling.
     */
    private static final String LEGACY_DEATH_PRESET = "\u2620\ufe0f\u2620\ufe0f\u2620\ufe0f";
    /**
     * Current name of the extreme preset. Because it is a compile-time constant, applyPreset can
     * use it as a case label in its switch.
     */
    public static final String DEATH_PRESET = "☠☠☠";

    private static final Logger LOGGER =
            LoggerFactory.getLogger("vozdukhan");

    /**
     * Shared Gson instance with pretty printing. load also derives a second instance from it
     * through newBuilder, which re-reads the file into an object that already exists.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .create();

    /**
     * Resolved once, when the class initializes, from the Fabric loader's config directory, so
     * FabricLoader must be available before this class is first touched. load, save and every
     * method that ends in save use this single path.
     */
    private static final Path CONFIG_PATH =
            FabricLoader.getInstance()
                    .getConfigDir()
                    .resolve("vozdukhan-client.json");

    // ─── Воздух ───
    public int      configVersion          = 2;
    /**
     * Holds the preset name as written in the file. applyPreset trims and upper-cases it, maps the
     * legacy names, and turns any unknown name into NORMAL. Example: " chaos " becomes CHAOS and
     * "safe" becomes NORMAL.
     */
    public String   preset                 = "NORMAL";
    public boolean  modEnabled             = true;
    public boolean  pauseMicrophoneInMenus = false;
    public boolean  resetPressureWhenOpeningSettings = false;
    public boolean  microphoneEnabled      = true;
    /**
     * The version migration forces this back to false whenever the file's configVersion is below
     * 2.
     */
    public boolean  autoCalibrateNoise     = false;
    public int      calibrationDurationTicks = 100;
    /**
     * Replaced with 0.003 by the version migration and whenever it is zero or negative, so it is
     * always positive after load.
     */
    public float    calibratedNoiseFloor   = 0.003f;
    public float    noiseGate              = 0.02f;
    public float    sensitivity            = 1.0f;
    public float    inputGain              = 8.0f;
    public float    voiceCurveExponent     = 1.35f;
    /**
     * The death preset lowers this to 0.005. applyNormalGameplayPreset never assigns it, so after
     * switching to another preset in the same session it keeps that value until a reset or the
     * file restores it.
     */
    public float    minSpeakingLevel       = 0.08f;
    public float    smoothing              = 0.2f;
    public boolean  autoMicrophoneGain     = true;
    public float    microphoneGain         = 100.0f;
    public float    autoNoiseGate          = 0.001f;
    public float    speakingThreshold      = 0.01f;
    /**
     * resetToDefaults keeps this value (turning null into an empty string), so the chosen mixer
     * name survives a reset.
     */
    public String   selectedMixerName      = "";
    /**
     * resetToDefaults also keeps this value, together with selectedMixerName.
     */
    public boolean  forceJavaSound         = true;

    // ─── Частицы ───
    public float    particleMultiplier         = 0.35f;
    /**
     * Raise-only, like particleMultiplier: CHAOS lifts it to at least 0.95 and MEGA_CHAOS to at
     * least 1.25. A zero or negative value is repaired to 0.6 on load.
     */
    public float    particleDensityMultiplier = 0.6f;
    /**
     * Only MEGA_CHAOS changes this, raising it to at least 140. The repair pass does not check it.
     */
    public int      maxParticlesPerTick        = 60;

    // ─── Визуал ветра в 3D-мире ───
    public double windParticleOriginForwardOffset = 1.25;
    /**
     * On load, an exact -0.15 (the older default) is rewritten to -0.1. The double literal
     * compares exactly with the parsed JSON number, so any other value is kept.
     */
    public double windParticleOriginVerticalOffset = -0.1;
    public double windParticleMinDistanceFromCamera = 0.9;
    /**
     * The five stream lengths, one per wind stage, are each reset to their initializer when zero
     * or negative. No preset changes them.
     */
    public double windStreamLengthBreeze = 2.0;
    public double windStreamLengthWind = 4.0;
    public double windStreamLengthStorm = 6.0;
    public double windStreamLengthHurricane = 8.5;
    public double windStreamLengthTornado = 7.0;
    public boolean windWavesEnabled = true;
    /**
     * Each wave distance is repaired to its own initializer when zero or negative. The two are
     * checked separately.
     */
    public double windWaveMinDistance = 1.5;
    public double windWaveMaxDistance = 5.0;
    /**
     * A zero or negative chance counts as missing and brings back the initializer on load, so
     * writing 0 does not turn off a stage's waves. MEGA_CHAOS raises the storm and hurricane
     * chances to at least 0.40 and 0.60.
     */
    public float windWaveChanceBreeze = 0.03f;
    public float windWaveChanceWind = 0.08f;
    public float windWaveChanceStorm = 0.18f;
    public float windWaveChanceHurricane = 0.30f;
    public float windWaveChanceTornado = 0.18f;
    public float windWaveBurstMultiplier = 2.0f;

    // Проверку блоков начинаем чуть впереди лица, а не прямо в камере.
    public double blockScanOriginForwardOffset = 0.15;
    // Блок рядом с камерой учитывается, даже если он чуть в стороне от взгляда.
    public double closeBlockDetectionRadius = 2.25;
    public boolean closeBlockBypassConeCheck = true;

    public int      maxParticlesPerTickBreeze       = 2;
    public int      maxParticlesPerTickWind         = 5;
    /**
     * On load, the older defaults 12, 22 and 35 for the storm, hurricane and tornado-breath caps
     * are rewritten to 10, 18 and 22. A player who picks exactly one of those old numbers gets it
     * rewritten too.
     */
    public int      maxParticlesPerTickStorm        = 10;
    public int      maxParticlesPerTickHurricane    = 18;
    public int      maxParticlesPerTickTornadoBreath = 22;
    public float    windParticleSpeedMultiplier     = 1.0f;
    public float    windParticleSpreadMultiplier    = 1.0f;
    public boolean  cameraShakeEnabled         = true;
    /**
     * Zero, negative and the older default 0.25 all become 0.65 on load. applyNormalGameplayPreset
     * also sets 0.65, so after a preset runs only a value read back from the file can differ.
     */
    public float    cameraShakeStrength        = 0.65f;
    public float    cameraShakeSmoothing       = 0.12f;
    public float    cameraShakeMaxIntensity    = 0.45f;
    public float    cameraShakeBurstMultiplier = 1.45f;
    public float    cameraShakeFrequency       = 1.0f;
    public boolean  tornadoCameraShakeEnabled  = true;
    public double   tornadoCameraShakeRadius   = 20.0;
    public float    tornadoCameraShakeMultiplier = 1.2f;
    public boolean  visualBlockDebrisEnabled   = true;

    // ─── Торнадо ───
    public boolean  tornadoEnabled                  = true;
    public boolean  tornadoVisualsEnabled           = true;
    /**
     * The baseline sets 1000. CHAOS lowers it to at most 750 with Math.min, MEGA_CHAOS to at most
     * 450, and the death preset sets 450 outright.
     */
    public float    tornadoThreshold                = 1000.0f;
    /**
     * The baseline sets 180. CHAOS caps it at 60, MEGA_CHAOS caps it at 25, and the death preset
     * sets 25 outright.
     */
    public float    tornadoRequiresContinuousSpeechSeconds = 180.0f;
    /**
     * Lifetime and the forming, growing and fading lengths are each repaired to their own
     * initializer when zero or negative, independently of one another.
     */
    public int      tornadoLifetimeTicks            = 600;
    public int      tornadoFormingTicks             = 60;
    public int      tornadoGrowingTicks             = 90;
    public int      tornadoFadingTicks              = 90;
    /**
     * Only the death preset changes pressure gain and decay, to 2.0 and 0.35. The baseline does
     * not reset them.
     */
    public float    pressureGainMultiplier          = 0.35f;
    public float    pressureDecayMultiplier         = 1.0f;
    public float    maxPressure                     = 1500.0f;
    public int      tornadoCooldownTicks            = 2400;
    /**
     * One of two tornado particle caps. When tornadoMaxParticlesPerTick is zero or negative it is
     * derived from this field as the larger of 80 and this value. Example: 100 gives 100, and 60
     * gives 80.
     */
    public int      maxTornadoParticlesPerTick      = 60;
    /**
     * The baseline sets 80. MEGA_CHAOS raises it to at least 96, and the death preset sets 220, as
     * it does maxTornadoParticlesPerTick.
     */
    public int      tornadoMaxParticlesPerTick      = 80;
    /**
     * Height and radius minimums are repaired before their maximums, so each maximum is checked
     * against a positive minimum.
     */
    public double   tornadoHeightMin                = 8.0;
    /**
     * If this is not above tornadoHeightMin, it becomes the larger of 20 and the minimum plus 4.
     * Example: min 18 and max 10 give 22. Presets then set or raise it: baseline 20, CHAOS at
     * least 28, MEGA_CHAOS at least 120, death 480.
     */
    public double   tornadoHeightMax                = 20.0;
    public double   tornadoRadiusMin                = 1.5;
    /**
     * Same rule as the height, using 6 and the minimum plus 2. Example: min 5 and max 3 give 7.
     * Baseline 6, CHAOS at least 9, MEGA_CHAOS at least 42, death 168.
     */
    public double   tornadoRadiusMax                = 6.0;
    public double   tornadoSpiralTurns              = 3.5;
    public float    tornadoParticleDensity          = 1.0f;
    public boolean  tornadoDebrisParticlesEnabled   = true;

    // Tornado spawn distance and movement.
    public double   tornadoSpawnDistanceMin         = 8.0;
    /**
     * Only a maximum strictly below the minimum is repaired, to the minimum plus 4, so equal
     * values are allowed. Example: min 10 and max 9 give 14.
     */
    public double   tornadoSpawnDistanceMax         = 14.0;
    public boolean  tornadoFindGround               = true;
    public float    tornadoPressureCostMultiplier   = 0.65f;
    public boolean  tornadoMovementEnabled          = true;
    public double   tornadoMoveSpeedMin             = 0.03;
    /**
     * Same strict rule as the spawn distance: a maximum below the minimum becomes the minimum plus
     * 0.05. Example: min 0.2 and max 0.1 give 0.25.
     */
    public double   tornadoMoveSpeedMax             = 0.12;
    /**
     * Only negative values are repaired, so a drift of zero is kept.
     */
    public double   tornadoDirectionDrift           = 0.04;

    // Tornado block destruction inside its own radius.
    public boolean  tornadoAffectsBlocks            = true;
    /**
     * The baseline sets 6. CHAOS raises it to at least 10, MEGA_CHAOS to at least 42, and the
     * death preset sets 168.
     */
    public double   tornadoBlockRadius              = 6.0;
    public int      tornadoMaxBlocksPerInterval     = 8;
    public int      tornadoBlockIntervalTicks       = 5;
    public float    tornadoBlockStrengthMultiplier  = 1.25f;
    public boolean  tornadoCanAffectStoneInChaos    = true;
    /**
     * All four block forces treat zero or negative as missing and return to their initializer on
     * load, so none of them can be turned off by writing 0.
     */
    public float    tornadoBlockSpinForce           = 0.95f;
    public float    tornadoBlockLiftForce           = 0.85f;
    public float    tornadoBlockPullForce           = 0.22f;
    public float    tornadoBlockOutwardForce        = 0.18f;

    // Tornado pull on the player.
    public boolean  tornadoPullsPlayer              = true;
    /**
     * The player pull forces and the velocity cap follow the same rule: zero or negative brings
     * back the initializer.
     */
    public float    tornadoPlayerPullForce          = 0.07f;
    public float    tornadoPlayerTangentialForce    = 0.045f;
    public float    tornadoPlayerMaxVelocity        = 0.45f;

    // Tornado limits and the test tornado.
    public int      maxActiveTornadoes              = 1;
    public boolean  allowMultipleTestTornadoes      = false;
    public boolean  debugTestTornadoEnabled         = true;
    public boolean  testTornadoIgnoresCooldown      = true;
    public float    testTornadoStrength             = 1.0f;
    public int      testTornadoLifetimeTicks        = 600;

    // ─── Сила ветра ───
    public boolean  windAffectsEntities           = true;

    // ─── Звуки ветра ───
    public boolean  windSoundsEnabled             = true;
    /**
     * When zero or negative, this takes windSoundVolume if that is positive, otherwise 0.65. The
     * baseline, CHAOS and MEGA_CHAOS each copy it into windSoundVolume, so the two stay equal
     * after any preset.
     */
    public float    windSoundMasterVolume         = 0.65f;
    /**
     * After the master volume is repaired, this is set to the master when it is zero, negative or
     * 0.70 (the older default). Example: master 0.5 with this at 0.70 gives 0.5. Master 0 with
     * this at 0.70 first makes the master 0.70, and then this stays 0.70.
     */
    public float    windSoundVolume               = 0.55f;
    public float    windLoopSoftVolume            = 0.35f;
    public float    windLoopMediumVolume          = 0.50f;
    public float    windLoopStrongVolume          = 0.70f;
    public float    windLoopHurricaneVolume       = 0.70f;
    public float    gustBurstSoundVolume          = 0.75f;
    public boolean  gustBurstSoundEnabled         = true;
    public int      gustBurstSoundCooldownTicks   = 20;

    public boolean  tornadoSoundEnabled           = true;
    /**
     * Zero, negative and the older default 0.90 become 0.80 on load. CHAOS raises it to at least
     * 0.88 and MEGA_CHAOS to at least 0.98.
     */
    public float    tornadoSoundVolume            = 0.80f;
    public double   tornadoSoundRadius            = 40.0;
    public float    tornadoSoundFadeSpeed         = 0.05f;

    public boolean  blockBlowSoundsEnabled        = true;
    public float    blockBlowSoundVolume          = 0.45f;
    /**
     * MEGA_CHAOS clamps this into 4..5 with min(max(x, 4), 5), so the baseline value 3 becomes 4
     * and 9 becomes 5.
     */
    public int      maxBlockBlowSoundsPerSecond   = 3;

    public boolean  entityWindSoundsEnabled       = true;
    public float    entityWindSoundVolume         = 0.35f;
    public float    entityWindSoundMinForce       = 0.6f;
    /**
     * MEGA_CHAOS clamps this into 3..4 the same way, so the baseline value 2 becomes 3.
     */
    public int      maxEntityWindSoundsPerSecond  = 2;

    /**
     * The baseline sets fade speed 0.06 and pitch variation 0.08, not the initializers 0.08 and
     * 0.12. The initializers therefore remain only where no preset runs or the file lacks nothing.
     */
    public float    windSoundFadeSpeed            = 0.08f;
    public float    windSoundPitchVariation       = 0.12f;
    public int      windSoundStopDelayTicks       = 20;

    // Special wind burst: strongest gust mode.
    public boolean  windBurstEnabled              = true;
    public float    windBurstMinSpeechSeconds     = 3.0f;
    public float    windBurstMinVoiceLevel        = 0.35f;
    /**
     * The baseline sets 80. CHAOS caps it at 45, MEGA_CHAOS caps it at 25, and the death preset
     * sets 10.
     */
    public int      windBurstCooldownTicks        = 80;
    public int      windBurstDurationTicks        = 16;
    public float    windBurstParticleMultiplier   = 2.0f;
    public float    windBurstBlockForceMultiplier = 1.4f;
    // How much stronger the general screen-space visual field becomes during a burst.
    public float    windBurstVisualMultiplier     = 1.5f;
    // And how much more frequently large wind waves can spawn during the burst.
    public float    windBurstWaveMultiplier       = 2.0f;
    // Extra boost for screen wind particle speed while burst is active.
    public float    windBurstParticleSpeedMultiplier = 1.4f;
    public boolean  windBurstDoesNotCreateOrb     = true;

    // ─── Общее ───
    public boolean  debugLogging                  = false;
    public boolean  showDebugOverlay              = false;
    public boolean  debugForceWindPower           = false;
    public float    debugForcedVoiceLevel         = 0.8f;

    // ─── Real block destruction ───
    public boolean  realBlockDestructionInSingleplayer = true;
    public boolean  realBlockDestructionOnlySingleplayer = true;
    /**
     * Turned on and off together with realBlockDestructionInSingleplayer, by the same code paths.
     */
    public boolean  blownBlocksEnabled                 = true;
    // VISUAL_ONLY = no real block destruction.
    // SAFE_WEAK_BLOCKS = only weak blocks.
    // NORMAL = default destruction rules.
    // CHAOS = also unlocks stone, wood, dirt, sand and gravel.
    public String   worldSafetyMode = "NORMAL";
    // Blocks that are protected from destruction.
    public boolean  neverDestroyBlockEntities          = true;
    /**
     * The death preset sets this to true explicitly, although it unlocks most other block
     * families.
     */
    public boolean  neverDestroyContainers             = true;
    /**
     * The death preset sets the logs and stone-like guards to false. The baseline never assigns
     * those two, so they stay false after leaving death in the same session.
     */
    public boolean  neverDestroyOres                   = false;
    public boolean  neverDestroyLogsAndPlanks          = true;
    public boolean  neverDestroyStoneLikeBlocks        = true;
    public boolean  disableDestructionNearSpawn        = false;
    /**
     * The baseline sets 12. CHAOS raises it to at least 40, MEGA_CHAOS to at least 120, and the
     * death preset sets 2400. Zero or negative is repaired to 12.
     */
    public int      maxRealBlocksDestroyedPerSecond    = 12;

    // ─── Block resistance ───
    // Weights of hardness and blast resistance, and per-mode caps.
    public boolean  blockResistanceSystemEnabled = true;
    public boolean  allowBlowMostBlocks          = true;
    /**
     * Hardness and blast-resistance weights are repaired to 1.0 and 0.35 when zero or negative. No
     * preset changes them.
     */
    public float    windHardnessWeight           = 1.0f;
    public float    windBlastResistanceWeight    = 0.35f;
    /**
     * The baseline sets 1.0. CHAOS caps it at 0.72, MEGA_CHAOS caps it at 0.38, and the death
     * preset sets 0.18.
     */
    public float    windResistanceGlobalMultiplier = 1.0f;
    /**
     * No preset changes this normal cap. The baseline resets only the chaos and tornado caps, to
     * 12 and 16.
     */
    public float    maxBlowableResistanceNormal  = 6.0f;
    public float    maxBlowableResistanceChaos   = 12.0f;
    public float    maxBlowableResistanceTornado = 16.0f;

    /**
     * SAFE_WEAK_BLOCKS switches off the stone, wood, glass, dirt and sand/gravel flags, and the
     * NORMAL mode does not switch them back on. Only a preset run or the CHAOS mode does that, and
     * glass is restored only by the death preset or a reset.
     */
    public boolean  allowBlowStone             = true;
    public boolean  allowBlowWood              = true;
    public boolean  allowBlowGlass             = true;
    public boolean  allowBlowDirt              = true;
    public boolean  allowBlowSandAndGravel     = true;
    public boolean  allowBlowLeavesAndPlants   = true;
    public boolean  allowBlowOres              = true;
    /**
     * No code in this class changes the container, block-entity, bedrock, liquid, command-block or
     * spawner flags. Obsidian is set to true by MEGA_CHAOS and death and to false by the baseline
     * and CHAOS.
     */
    public boolean  allowBlowContainers        = false;
    public boolean  allowBlowBlockEntities     = false;
    public boolean  allowBlowObsidian          = false;
    public boolean  allowBlowBedrock           = false;
    public boolean  allowBlowLiquids           = false;
    public boolean  allowBlowCommandBlocks     = false;
    public boolean  allowBlowSpawners          = false;
    /**
     * The baseline uses 1.02, 0.52 and 0.24 for the light, medium and heavy multipliers instead of
     * the initializers. Each preset then assigns its own values outright, without Math.max.
     */
    public float    heavyBlockVelocityMultiplier  = 0.35f;
    public float    mediumBlockVelocityMultiplier = 0.65f;
    public float    lightBlockVelocityMultiplier  = 1.25f;
    public float    resistanceVelocityFalloff     = 0.08f;
    public float    minimumBlownBlockVelocity     = 0.15f;

    // ─── Strong wind wide push ───
    public boolean  windRadiusScalesWithPower          = true;
    public boolean  windConeScalesWithPower            = true;
    public boolean  strongWindExpandsBlockRadius       = true;
    /**
     * The baseline sets 7. CHAOS lowers it to at most 2.5, MEGA_CHAOS to at most 1, and the death
     * preset sets 0.05.
     */
    public float    strongWindBlockRadiusStrengthThreshold = 7.0f;
    public double   strongWindBlockRadiusMultiplier    = 1.75;
    /**
     * The baseline does not assign this one. Only the death preset changes it, to 120, and other
     * presets keep that value afterwards.
     */
    public double   strongWindScreenConeAngle          = 78.0;
    public double   chaosStrongWindBlockRadiusMultiplier = 2.15;
    public double   chaosStrongWindScreenConeAngle     = 92.0;
    public double   megaChaosStrongWindBlockRadiusMultiplier = 3.0;
    public double   megaChaosStrongWindScreenConeAngle = 112.0;
    public float    megaChaosHorizontalForceMultiplier = 1.35f;
    public float    megaChaosUpwardForceMultiplier     = 1.1f;
    /**
     * The baseline and CHAOS set 120, MEGA_CHAOS sets 140, and the death preset sets 180.
     */
    public int      megaChaosBlownBlockLifetimeTicks  = 140;
    /**
     * Every preset path sets this to false.
     */
    public boolean  megaChaosDisableBlockGravity      = false;

    // ─── Wind geometry and block blowing ───
    public double   windRangeBreeze = 2.0;
    public double   windRangeWind = 4.0;
    public double   windRangeStorm = 7.0;
    public double   windRangeHurricane = 12.0;
    public double   windRangeTornado = 18.0;
    /**
     * CHAOS widens only the breeze and wind cones. Example: the baseline 12 becomes max(12, 34) =
     * 34. MEGA_CHAOS widens all five cones, and the death preset sets 110 to 120.
     */
    public double   windConeAngleBreeze = 12.0;
    public double   windConeAngleWind = 18.0;
    public double   windConeAngleStorm = 28.0;
    public double   windConeAngleHurricane = 42.0;
    public double   windConeAngleTornado = 60.0;
    /**
     * The baseline sets this to true. MEGA_CHAOS and the death preset set it to false.
     */
    public boolean  hardBlockRequiresBurstOrHighPressure = true;

    // ─── Stage thresholds ───
    // Minimum wind stage per block family.
    public String   stoneMinStage = "HURRICANE";
    public String   woodMinStage = "STORM";
    public String   dirtMinStage = "STORM";
    public String   plantsMinStage = "STORM";

    // ─── Anti-lag / scaling ───
    public int      maxActiveWindFallingBlocks = 120;
    public int      windFallingBlockLifetimeTicks = 120;
    /**
     * No preset and no repair step touches the three per-tick destruction caps, so they keep the
     * file or initializer values.
     */
    public int      maxBlocksDestroyedPerTickStorm = 1;
    public int      maxBlocksDestroyedPerTickHurricane = 4;
    public int      maxBlocksDestroyedPerTickTornado = 8;
    /**
     * Only the death preset changes this, to 2. The baseline does not reset it, and no repair step
     * checks it.
     */
    public int      blockDestructionIntervalTicks = 10; // ~0.5 sec
    /**
     * On load, the older defaults 1, 3 and 6 are rewritten to 2, 8 and 20. Zero is not repaired
     * for these three.
     */
    public int      maxBlocksBlownPerIntervalStorm = 2;
    public int      maxBlocksBlownPerIntervalHurricane = 8;
    public int      maxBlocksBlownPerIntervalTornado = 20;

    // ─── Wind block blow ───
    public float    blockBlowChanceStorm = 0.25f;
    public float    blockBlowChanceHurricane = 0.55f;
    public float    blockBlowChanceTornado = 0.85f;
    /**
     * Each preset assigns the horizontal and upward forces outright, so switching presets always
     * replaces them. The baseline storm value 0.46 differs from the 0.55 initializer.
     */
    public float    blownBlockHorizontalForceStorm = 0.55f;
    public float    blownBlockHorizontalForceHurricane = 1.1f;
    public float    blownBlockHorizontalForceTornado = 1.7f;
    public float    blownBlockUpwardForceStorm = 0.15f;
    public float    blownBlockUpwardForceHurricane = 0.35f;
    public float    blownBlockUpwardForceTornado = 0.65f;
    public float    blownBlockRandomSpread = 0.25f;
    public int      blownBlockMaxLifetimeTicks = 100;
    public boolean  blownBlockDropItems = false;

    // ─── Разрушение блоков ───
    public boolean  allowDestroyDirt = false;
    public boolean  allowDestroySandAndGravel = true;
    /**
     * Only the death preset sets glass destruction to true, and only SAFE_WEAK_BLOCKS sets it to
     * false. Glass panes are changed only by SAFE_WEAK_BLOCKS.
     */
    public boolean  allowDestroyGlass = false;
    public boolean  allowDestroyGlassPanes = false;
    public boolean  allowDestroyCarpets = true;
    public boolean  allowDestroyRails = true;
    public boolean  dropDestroyedBlocks = false;
    public boolean  playBlockBreakParticles = true;

    // ─── Декоративные / мягкие блоки ───
    public float    leafBlockForceMultiplier = 1.25f;
    public float    plantBlockForceMultiplier = 0.75f;
    public float    sandBlockForceMultiplier = 0.85f;
    public float    gravelBlockForceMultiplier = 0.7f;
    public float    snowBlockForceMultiplier = 1.1f;
    public float    torchBlockForceMultiplier = 1.0f;

    // ─── Сила ветра: dropped items + entities ───
    public int      maxEntitiesAffectedPerTick = 20;
    // Сколько тиков между проходами ветра по сущностям.
    public int      entityWindIntervalTicks = 2;
    public float    droppedItemForceMultiplier = 1.0f;

    // ─── Live entity wind ───
    public boolean  entityWindEnabled                 = true;
    public boolean  entityWindOnlySingleplayer        = true;
    public boolean  entityWindAffectsMobs             = true;
    public boolean  entityWindAffectsAnimals          = true;
    public boolean  entityWindAffectsVillagers        = true;
    public boolean  entityWindAffectsPlayers          = false;
    public boolean  entityWindAffectsBosses           = false;
    public boolean  entityWindAffectsArmorStands      = false;
    public boolean  entityWindAffectsProjectiles      = false;
    /**
     * The baseline sets 24. MEGA_CHAOS raises it to at least 64, and the death preset sets 180.
     */
    public int      maxEntitiesAffectedPerInterval    = 24;
    /**
     * Only the death preset changes this, to 110. The baseline does not reset it.
     */
    public double   maxEntityWindRange                = 18.0;
    /**
     * The baseline sets 1.0. CHAOS raises it to at least 1.45, MEGA_CHAOS to at least 2.5, and the
     * death preset sets 5.0.
     */
    public float    entityWindGlobalMultiplier        = 1.0f;
    public float    entityWindVerticalMultiplier      = 0.35f;
    public float    entityWindDistanceFalloff         = 0.65f;
    /**
     * The baseline sets 1.0. CHAOS caps it at 0.55, MEGA_CHAOS caps it at 0.25, and the death
     * preset sets 0.12.
     */
    public float    entityWindResistanceMultiplier    = 1.0f;
    public float    lightEntityForceMultiplier        = 1.35f;
    public float    mediumEntityForceMultiplier       = 1.0f;
    public float    heavyEntityForceMultiplier        = 0.55f;
    /**
     * Zero is allowed here. Only negative values are repaired, and they become zero.
     */
    public float    bossEntityForceMultiplier         = 0.0f;

    // ─── Per-mob tuning ───
    public String   entityWindMinStage                = "WIND";
    public String   entityWindStrongStage             = "STORM";
    public boolean  entityWindCanLiftEntities         = true;
    public float    entityWindMaxUpwardVelocity        = 0.65f;
    public float    entityWindMaxHorizontalVelocity   = 2.5f;
    /**
     * The per-mob multipliers treat zero or negative as missing, so none of these mobs can be made
     * immune by writing 0.
     */
    public float    silverfishWindMultiplier          = 1.8f;
    public float    endermanWindMultiplier            = 0.45f;
    public float    ironGolemWindMultiplier           = 0.25f;
    public float    wardenWindMultiplier              = 0.1f;

    // ─── Tornado and entities ───
    public boolean  tornadoAffectsEntities            = true;
    /**
     * The baseline sets 8. CHAOS raises it to at least 12, MEGA_CHAOS to at least 48, and the
     * death preset sets 180.
     */
    public double   tornadoEntityRadius               = 8.0;
    /**
     * The death preset sets vertical 0.75, tangential 1.15 and pull 0.80. The baseline does not
     * reset these forces.
     */
    public float    tornadoEntityVerticalForce        = 0.25f;
    public float    tornadoEntityTangentialForce      = 0.35f;
    public float    tornadoEntityPullForce            = 0.25f;
    /**
     * The baseline sets 32. CHAOS raises it to at least 48, MEGA_CHAOS to at least 96, and the
     * death preset sets 240.
     */
    public int      maxTornadoAffectedEntitiesPerTick = 32;
    public float    tornadoEntityMaxHorizontalVelocity = 2.0f;
    public float    tornadoEntityMaxUpwardVelocity     = 0.9f;

    // ─── Directional force / push balance ───
    // Looking up lifts entities, looking down pushes them toward the ground.
    public boolean  windUsesVerticalLookDirection     = true;
    /**
     * The lift, push and push-cap values are repaired to their initializers when zero or negative.
     * No preset changes them.
     */
    public float    upwardLookLiftMultiplier          = 1.2f;
    public float    downwardLookPushMultiplier        = 0.8f;
    public boolean  groundSkimWhenLookingDown         = true;
    public float    maxDownwardEntityPush             = 0.35f;
    public float    maxUpwardEntityPush               = 0.9f;
    public float    maxUpwardBlockPush                = 1.1f;

    // ─── Contextual wind mechanics ───
    // Wind respects distance, direction cone and solid-block shadowing.
    public boolean  windDistanceFalloffEnabled        = true;
    /**
     * The death preset lowers both this exponent and the cone exponent to 0.55. The baseline does
     * not reset either one.
     */
    public float    windDistanceFalloffExponent      = 1.35f;
    /**
     * The baseline sets 0.12. CHAOS raises it to at least 0.22, MEGA_CHAOS to at least 0.35, and
     * the death preset sets 0.75.
     */
    public float    windMinimumDistanceFactor        = 0.12f;
    public boolean  windConeFalloffEnabled           = true;
    public float    windConeFalloffExponent          = 1.6f;
    public float    windEdgeMinimumFactor            = 0.05f;
    public boolean  windObstructionEnabled           = true;
    public boolean  windBlockedBySolidBlocks         = true;
    public float    windObstructionStrengthMultiplier = 0.15f;
    public boolean  windFullBlockStopsWind           = true;
    public boolean  windCanPassThroughLeaves         = true;
    public boolean  windCanPassThroughPlants         = true;
    public boolean  windCanPassThroughFluids         = false;
    public boolean  blockExposureEnabled             = true;
    /**
     * The exposure multipliers and the open-side bonus are each repaired when zero or negative.
     * They are not checked against one another.
     */
    public float    enclosedBlockResistanceMultiplier = 1.8f;
    public float    exposedBlockResistanceMultiplier = 0.75f;
    public float    windwardOpenSideBonus            = 0.25f;
    public float    maxExposureMultiplier            = 1.4f;
    public float    minExposureMultiplier            = 0.25f;
    public boolean  closeWindDetectionEnabled        = true;
    /**
     * Repaired to 1.9 when zero or negative. Only the death preset changes it, to 10, and the
     * baseline does not reset it.
     */
    public double   closeWindDetectionRadius         = 1.9;
    /**
     * This value may be negative, so only an exact zero counts as missing and becomes -0.1. A
     * saved 0 therefore cannot be kept.
     */
    public float    closeWindMinAlignment            = -0.1f;

    // ─── Wind impact visuals ───
    public boolean  windParticlesStopAtObstacles      = true;
    public boolean  windImpactParticlesOnObstacle     = true;
    /**
     * The impact particle count, cooldown and per-tick cap are repaired when zero or negative.
     */
    public int      windImpactParticleCount           = 6;
    public boolean  windImpactParticlesEnabled        = true;
    public int      windImpactParticleCooldownTicks   = 4;
    public int      maxWindImpactParticlesPerTick     = 12;

    // ─── Performance targets for obstruction/exposure checks ───
    public int      maxWindObstructionChecksPerInterval = 64;
    public int      maxBlockExposureChecksPerInterval = 128;

    // ─── Multi-location block-destruction candidate scan ───
    public int      maxBlockCandidateScanChecksPerInterval = 2200;
    public int      maxChaosBlockCandidateScanChecksPerInterval = 3600;
    public int      maxMegaChaosBlockCandidateScanChecksPerInterval = 5200;
    // Separate budgets for tornado scans.
    public int      maxTornadoBlockScanChecksPerInterval = 2600;
    public int      maxMegaChaosTornadoBlockScanChecksPerInterval = 6500;

    // Per-tick tornado budgets.
    public boolean  tornadoPerformanceModeEnabled = true;
    /**
     * The baseline sets these per-tick values. MEGA_CHAOS keeps them, since its Math.min and
     * Math.max calls compare against the same numbers. The death preset raises the MEGA_CHAOS scan
     * and blow caps to 20000 and 900, and the general blow cap to 500.
     */
    public int      tornadoBlockScanChecksPerTick = 900;
    public int      megaChaosTornadoBlockScanChecksPerTick = 850;
    public int      tornadoMaxBlocksBlownPerTick = 8;
    public int      megaChaosTornadoMaxBlocksBlownPerTick = 16;
    public int      tornadoEntityUpdateIntervalTicks = 3;
    public int      megaChaosTornadoVisualParticleCap = 96;

    // ─── Block scan ───
    // Grid step of the block scan.
    public double   blockScanGridStep = 1.15;

    // ─── Chain blowing ───
    public boolean  windChainBlowEnabled             = true;
    /**
     * The baseline and CHAOS leave this at 2, because max(2, 2) is 2. The death preset sets 8.
     */
    public int      chaosChainBlocks                 = 2;
    /**
     * The baseline and MEGA_CHAOS leave this at 12, and the death preset sets 36.
     */
    public int      megaChaosChainBlocks             = 12;
    /**
     * The baseline sets 0.78, CHAOS 0.82, MEGA_CHAOS 0.96 and death 0.995. The 0.96 initializer
     * therefore survives only where no preset runs or the file supplies it.
     */
    public float    windChainStrengthDecay           = 0.96f;
    /**
     * Only the death preset changes this, to 0.15. The baseline does not reset it.
     */
    public float    chainBlowMinStrength             = 4.0f;

    /**
     * Builds the config for the session. With no file, it saves a fresh one derived from the
     * NORMAL preset. Otherwise it merges the file with preset values as traced below. No exception
     * escapes this method.
     */
    public static VozdukhanConfig load() {
        // A fresh instance holding the field initializers. When reading or parsing fails, this is
        // the object returned, and applyPreset has not run on it.
        VozdukhanConfig config = new VozdukhanConfig();

        if (!Files.exists(CONFIG_PATH)) {
            LOGGER.info("Конфиг не найден, создаём дефолтный...");
            // The preset here is NORMAL from the initializer, so this applies the baseline and the
            // NORMAL safety mode before the first save creates the file.
            config.applyPreset();
            config.save();
            return config;
        }

        try {
            String json = Files.readString(CONFIG_PATH);
            // Gson builds the object through the no-argument constructor, so keys absent from the
            // JSON keep their initializer values. A null result keeps the defaults, skips the
            // preset and writes nothing.
            VozdukhanConfig loaded = GSON.fromJson(json, VozdukhanConfig.class);
            if (loaded != null) {
                config = loaded;
                // Runs first so that preset and worldSafetyMode are non-blank before applyPreset
                // and the capture below read them.
                config.applyMissingDefaults();
                // Captured here because applyPreset overwrites worldSafetyMode with NORMAL or
                // CHAOS.
                String savedWorldSafetyMode = config.worldSafetyMode;
                config.applyPreset();
                // This is the normalized name, for example MEGA_CHAOS for CONTENT_CREATOR. It is
                // needed because the re-read below puts the file's raw preset text back.
                String appliedPreset = config.preset;
                // The preset resets the safety mode; the one saved in the file is the player's choice.
                config.worldSafetyMode = savedWorldSafetyMode;
                // Runs again with the file's mode after applyPreset already applied the preset's
                // mode, so the file's mode decides the flags it lists. Example: preset CHAOS with
                // mode VISUAL_ONLY ends with both destruction flags false.
                config.applyWorldSafetyMode();
                // The preset and the safety mode fill only the keys the file lacks; the values saved in it stay.
                GSON.newBuilder().registerTypeAdapter(VozdukhanConfig.class, (InstanceCreator<VozdukhanConfig>) type -> loaded)
                        .create().fromJson(json, VozdukhanConfig.class);
                // The InstanceCreator hands Gson the loaded object instead of a new one, so the
                // re-read assigns only the keys present in the JSON. Example: preset CHAOS without
                // a windRangeStorm key gives 10.0, while a saved 7.0 stays 7.0. When the key
                // exists, worldSafetyMode keeps the file's spelling.
                config.preset = appliedPreset;
                // A second repair pass, because the re-read brought back the file's blank,
                // non-positive or old default values. Example: a saved cameraShakeStrength of 0.25
                // becomes 0.65 only here.
                config.applyMissingDefaults();
                LOGGER.info("Конфиг загружен успешно");
                // Writes the merged result, so the file gains every missing key and stores the
                // normalized preset name.
                config.save();
            }
        } catch (Exception e) {
            LOGGER.warn(
                    "Не удалось загрузить конфиг, используем дефолтные значения: {}",
                    e.getMessage()
            );
        }

        return config;
    }

    /**
     * Serializes every instance field and replaces the file's contents. The parent directories are
     * created first, so the first run works. An IOException is logged and not rethrown, so callers
     * cannot tell that a write failed.
     */
    public void save() {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            String json = GSON.toJson(this);
            Files.writeString(CONFIG_PATH, json);
        } catch (IOException e) {
            LOGGER.error("Не удалось сохранить конфиг: {}", e.getMessage());
        }
    }

    // Gson сам подставит значения полей для отсутствующих ключей, но пустые
    // строки, нули и старые значения по умолчанию исправляем здесь.
    private void applyMissingDefaults() {
        // Migration of old configs: auto calibration off and the config version recorded.
        if (configVersion < 2) {
            // Runs only for files that store configVersion 0 or 1, because an absent key keeps the
            // initializer 2. Example: version 1 with autoCalibrateNoise true ends with it false, a
            // floor of 0.003 and version 2.
            autoCalibrateNoise = false;
            calibratedNoiseFloor = 0.003f;
            configVersion = 2;
        }

        // Turns a null or blank name into NORMAL, so the capture in load and the saved file both
        // hold a name.
        if (preset == null || preset.isBlank()) {
            preset = "NORMAL";
        }

        // Same rule for the safety mode, so the value load captures before applyPreset is never
        // blank.
        if (worldSafetyMode == null || worldSafetyMode.isBlank()) {
            worldSafetyMode = "NORMAL";
        }

        // Remember whether the sound/burst fields were absent before defaults fill them in.
        boolean legacyWindSoundFieldsMissing =
                windSoundVolume <= 0.0f
                        && tornadoSoundVolume <= 0.0f;
        // Both flags must be computed before the repairs below, which make these same fields
        // positive. They are used at the end of the method. The sound flag needs windSoundVolume
        // and tornadoSoundVolume both zero or negative, and this flag needs all four burst timing
        // fields zero or negative.
        boolean legacyWindBurstFieldsMissing =
                windBurstMinSpeechSeconds <= 0.0f
                        && windBurstMinVoiceLevel <= 0.0f
                        && windBurstCooldownTicks <= 0
                        && windBurstDurationTicks <= 0;

        // The master is repaired first so that windSoundVolume can copy it in the next step.
        // Example: master 0 with windSoundVolume 0.4 gives a master of 0.4.
        if (windSoundMasterVolume <= 0.0f) {
            windSoundMasterVolume = windSoundVolume > 0.0f ? windSoundVolume : 0.65f;
        }
        if (windSoundVolume <= 0.0f || windSoundVolume == 0.70f) {
            windSoundVolume = windSoundMasterVolume;
        }
        // From here on, most checks treat zero or negative as missing and restore the initializer.
        // Each check is independent of the others, and a value that is merely out of range but
        // positive is kept.
        if (windLoopSoftVolume <= 0.0f) {
            windLoopSoftVolume = 0.35f;
        }
        if (windLoopMediumVolume <= 0.0f) {
            windLoopMediumVolume = 0.50f;
        }
        if (windLoopStrongVolume <= 0.0f) {
            windLoopStrongVolume = 0.70f;
        }
        if (windLoopHurricaneVolume <= 0.0f) {
            windLoopHurricaneVolume = 0.70f;
        }
        if (gustBurstSoundVolume <= 0.0f) {
            gustBurstSoundVolume = 0.75f;
        }
        if (gustBurstSoundCooldownTicks <= 0) {
            gustBurstSoundCooldownTicks = 20;
        }
        // 0.90 is the older default, so it is migrated together with zero and negative values.
        if (tornadoSoundVolume <= 0.0f || tornadoSoundVolume == 0.90f) {
            tornadoSoundVolume = 0.80f;
        }
        if (tornadoSoundRadius <= 0.0) {
            tornadoSoundRadius = 40.0;
        }
        if (tornadoSoundFadeSpeed <= 0.0f) {
            tornadoSoundFadeSpeed = 0.05f;
        }
        if (blockBlowSoundVolume <= 0.0f) {
            blockBlowSoundVolume = 0.45f;
        }
        if (maxBlockBlowSoundsPerSecond <= 0) {
            maxBlockBlowSoundsPerSecond = 3;
        }
        if (entityWindSoundVolume <= 0.0f) {
            entityWindSoundVolume = 0.35f;
        }
        if (entityWindSoundMinForce <= 0.0f) {
            entityWindSoundMinForce = 0.6f;
        }
        if (maxEntityWindSoundsPerSecond <= 0) {
            maxEntityWindSoundsPerSecond = 2;
        }
        if (windSoundFadeSpeed <= 0.0f) {
            windSoundFadeSpeed = 0.08f;
        }
        if (windSoundPitchVariation <= 0.0f) {
            windSoundPitchVariation = 0.12f;
        }
        if (windSoundStopDelayTicks <= 0) {
            windSoundStopDelayTicks = 20;
        }
        if (windBurstMinSpeechSeconds <= 0.0f) {
            windBurstMinSpeechSeconds = 3.0f;
        }
        if (windBurstMinVoiceLevel <= 0.0f) {
            windBurstMinVoiceLevel = 0.35f;
        }
        if (windBurstCooldownTicks <= 0) {
            windBurstCooldownTicks = 80;
        }
        if (windBurstDurationTicks <= 0) {
            windBurstDurationTicks = 16;
        }
        // The lifetime and phase lengths are repaired one by one, and nothing compares their sum
        // to the lifetime.
        if (tornadoLifetimeTicks <= 0) {
            tornadoLifetimeTicks = 600;
        }
        if (tornadoFormingTicks <= 0) {
            tornadoFormingTicks = 60;
        }
        if (tornadoGrowingTicks <= 0) {
            tornadoGrowingTicks = 90;
        }
        if (tornadoFadingTicks <= 0) {
            tornadoFadingTicks = 90;
        }
        // Must come before the maxTornadoParticlesPerTick repair: if both are zero or negative,
        // this gets max(80, 0-or-less) = 80 and the other then gets 60.
        if (tornadoMaxParticlesPerTick <= 0) {
            tornadoMaxParticlesPerTick = Math.max(80, maxTornadoParticlesPerTick);
        }
        if (maxTornadoParticlesPerTick <= 0) {
            maxTornadoParticlesPerTick = 60;
        }
        // The minimum is repaired before the maximum, so the maximum test below uses a positive
        // minimum.
        if (tornadoHeightMin <= 0.0) {
            tornadoHeightMin = 8.0;
        }
        if (tornadoHeightMax <= tornadoHeightMin) {
            // Example: min 8 with max 5 gives max(20, 12) = 20.
            tornadoHeightMax = Math.max(20.0, tornadoHeightMin + 4.0);
        }
        if (tornadoRadiusMin <= 0.0) {
            tornadoRadiusMin = 1.5;
        }
        if (tornadoRadiusMax <= tornadoRadiusMin) {
            // Example: min 1.5 with max 1 gives max(6, 3.5) = 6.
            tornadoRadiusMax = Math.max(6.0, tornadoRadiusMin + 2.0);
        }
        if (tornadoSpiralTurns <= 0.0) {
            tornadoSpiralTurns = 3.5;
        }
        if (tornadoParticleDensity <= 0.0f) {
            tornadoParticleDensity = 1.0f;
        }
        if (tornadoSpawnDistanceMin <= 0.0) {
            tornadoSpawnDistanceMin = 8.0;
        }
        if (tornadoSpawnDistanceMax < tornadoSpawnDistanceMin) {
            // The comparison is strict, so an equal maximum is kept. Example: min 8 with max 7
            // gives 12.
            tornadoSpawnDistanceMax = tornadoSpawnDistanceMin + 4.0;
        }
        if (tornadoPressureCostMultiplier <= 0.0f) {
            tornadoPressureCostMultiplier = 0.65f;
        }
        if (tornadoMoveSpeedMin <= 0.0) {
            tornadoMoveSpeedMin = 0.03;
        }
        if (tornadoMoveSpeedMax < tornadoMoveSpeedMin) {
            // Example: min 0.1 with max 0.05 gives 0.15.
            tornadoMoveSpeedMax = tornadoMoveSpeedMin + 0.05;
        }
        if (tornadoDirectionDrift < 0.0) {
            // Only negative values are repaired, so zero drift survives.
            tornadoDirectionDrift = 0.04;
        }

        if (tornadoBlockRadius <= 0.0) {
            tornadoBlockRadius = 6.0;
        }
        if (tornadoMaxBlocksPerInterval <= 0) {
            tornadoMaxBlocksPerInterval = 8;
        }
        if (tornadoBlockIntervalTicks <= 0) {
            tornadoBlockIntervalTicks = 5;
        }
        if (tornadoBlockStrengthMultiplier <= 0.0f) {
            tornadoBlockStrengthMultiplier = 1.25f;
        }
        if (tornadoBlockSpinForce <= 0.0f) {
            tornadoBlockSpinForce = 0.95f;
        }
        if (tornadoBlockLiftForce <= 0.0f) {
            tornadoBlockLiftForce = 0.85f;
        }
        if (tornadoBlockPullForce <= 0.0f) {
            tornadoBlockPullForce = 0.22f;
        }
        if (tornadoBlockOutwardForce <= 0.0f) {
            tornadoBlockOutwardForce = 0.18f;
        }

        if (tornadoPlayerPullForce <= 0.0f) {
            tornadoPlayerPullForce = 0.07f;
        }
        if (tornadoPlayerTangentialForce <= 0.0f) {
            tornadoPlayerTangentialForce = 0.045f;
        }
        if (tornadoPlayerMaxVelocity <= 0.0f) {
            tornadoPlayerMaxVelocity = 0.45f;
        }
        if (maxActiveTornadoes <= 0) {
            // A zero or negative tornado count becomes 1, so at least one tornado is allowed after
            // load.
            maxActiveTornadoes = 1;
        }
        if (testTornadoStrength <= 0.0f) {
            testTornadoStrength = 1.0f;
        }
        if (testTornadoLifetimeTicks <= 0) {
            testTornadoLifetimeTicks = 600;
        }

        if (windBurstParticleMultiplier <= 0.0f) {
            windBurstParticleMultiplier = 2.0f;
        }
        if (windBurstBlockForceMultiplier <= 0.0f) {
            windBurstBlockForceMultiplier = 1.4f;
        }
        if (blockScanOriginForwardOffset <= 0.0) {
            blockScanOriginForwardOffset = 0.15;
        }
        // The old default radius 1.75 is upgraded to the current one too.
        if (closeBlockDetectionRadius <= 0.0 || closeBlockDetectionRadius == 1.75) {
            // Both a non-positive value and the exact older default 1.75 are moved to 2.25.
            closeBlockDetectionRadius = 2.25;
        }
        if (particleDensityMultiplier <= 0.0f) {
            particleDensityMultiplier = 0.6f;
        }

        if (windParticleOriginVerticalOffset == -0.15) {
            // This compares the double exactly, so only the literal -0.15 is migrated.
            windParticleOriginVerticalOffset = -0.1;
        }

        if (cameraShakeStrength <= 0.0f || cameraShakeStrength == 0.25f) {
            // The older default 0.25 counts as missing here and becomes 0.65.
            cameraShakeStrength = 0.65f;
        }

        if (cameraShakeSmoothing <= 0.0f) {
            cameraShakeSmoothing = 0.12f;
        }
        if (cameraShakeMaxIntensity <= 0.0f) {
            cameraShakeMaxIntensity = 0.45f;
        }
        if (cameraShakeBurstMultiplier <= 0.0f) {
            cameraShakeBurstMultiplier = 1.45f;
        }
        if (cameraShakeFrequency <= 0.0f) {
            cameraShakeFrequency = 1.0f;
        }

        if (tornadoCameraShakeRadius <= 0.0) {
            tornadoCameraShakeRadius = 20.0;
        }
        if (tornadoCameraShakeMultiplier <= 0.0f) {
            tornadoCameraShakeMultiplier = 1.2f;
        }


        // Stream lengths for each stage are repaired independently of one another.
        if (windStreamLengthBreeze <= 0.0) {
            windStreamLengthBreeze = 2.0;
        }
        if (windStreamLengthWind <= 0.0) {
            windStreamLengthWind = 4.0;
        }
        if (windStreamLengthStorm <= 0.0) {
            windStreamLengthStorm = 6.0;
        }
        if (windStreamLengthHurricane <= 0.0) {
            windStreamLengthHurricane = 8.5;
        }
        if (windStreamLengthTornado <= 0.0) {
            windStreamLengthTornado = 7.0;
        }
        if (windWaveMinDistance <= 0.0) {
            windWaveMinDistance = 1.5;
        }
        if (windWaveMaxDistance <= 0.0) {
            windWaveMaxDistance = 5.0;
        }
        if (windWaveChanceBreeze <= 0.0f) {
            windWaveChanceBreeze = 0.03f;
        }
        if (windWaveChanceWind <= 0.0f) {
            windWaveChanceWind = 0.08f;
        }
        if (windWaveChanceStorm <= 0.0f) {
            windWaveChanceStorm = 0.18f;
        }
        if (windWaveChanceHurricane <= 0.0f) {
            windWaveChanceHurricane = 0.30f;
        }
        if (windWaveChanceTornado <= 0.0f) {
            windWaveChanceTornado = 0.18f;
        }
        if (windWaveBurstMultiplier <= 0.0f) {
            windWaveBurstMultiplier = 2.0f;
        }

        // Старые значения по умолчанию переводим на текущие.
        if (maxParticlesPerTickStorm == 12) {
            // Exact-value migrations: only the listed old defaults change, and other values,
            // including zero, are kept.
            maxParticlesPerTickStorm = 10;
        }
        if (maxParticlesPerTickHurricane == 22) {
            maxParticlesPerTickHurricane = 18;
        }
        if (maxParticlesPerTickTornadoBreath == 35) {
            maxParticlesPerTickTornadoBreath = 22;
        }
        if (windBurstVisualMultiplier <= 0.0f) {
            windBurstVisualMultiplier = 1.5f;
        }
        if (windBurstWaveMultiplier <= 0.0f) {
            windBurstWaveMultiplier = 2.0f;
        }
        if (windBurstParticleSpeedMultiplier <= 0.0f) {
            windBurstParticleSpeedMultiplier = 1.4f;
        }

        if (leafBlockForceMultiplier <= 0.0f) {
            leafBlockForceMultiplier = 1.25f;
        }
        if (plantBlockForceMultiplier <= 0.0f) {
            plantBlockForceMultiplier = 0.75f;
        }
        if (sandBlockForceMultiplier <= 0.0f) {
            sandBlockForceMultiplier = 0.85f;
        }
        if (gravelBlockForceMultiplier <= 0.0f) {
            gravelBlockForceMultiplier = 0.7f;
        }
        if (snowBlockForceMultiplier <= 0.0f) {
            snowBlockForceMultiplier = 1.1f;
        }
        if (torchBlockForceMultiplier <= 0.0f) {
            torchBlockForceMultiplier = 1.0f;
        }
        if (maxEntitiesAffectedPerTick <= 0) {
            // Zero or negative counts are repaired to their initializers.
            maxEntitiesAffectedPerTick = 20;
        }
        if (entityWindIntervalTicks <= 0) {
            entityWindIntervalTicks = 2;
        }
        if (droppedItemForceMultiplier <= 0.0f) {
            droppedItemForceMultiplier = 1.0f;
        }

        if (maxEntitiesAffectedPerInterval <= 0) {
            maxEntitiesAffectedPerInterval = 24;
        }
        if (maxEntityWindRange <= 0.0) {
            maxEntityWindRange = 18.0;
        }
        if (entityWindGlobalMultiplier <= 0.0f) {
            entityWindGlobalMultiplier = 1.0f;
        }
        if (entityWindVerticalMultiplier <= 0.0f) {
            entityWindVerticalMultiplier = 0.35f;
        }
        if (entityWindDistanceFalloff <= 0.0f) {
            entityWindDistanceFalloff = 0.65f;
        }
        if (entityWindResistanceMultiplier <= 0.0f) {
            entityWindResistanceMultiplier = 1.0f;
        }
        if (lightEntityForceMultiplier <= 0.0f) {
            lightEntityForceMultiplier = 1.35f;
        }
        if (mediumEntityForceMultiplier <= 0.0f) {
            mediumEntityForceMultiplier = 1.0f;
        }
        if (heavyEntityForceMultiplier <= 0.0f) {
            heavyEntityForceMultiplier = 0.55f;
        }
        if (bossEntityForceMultiplier < 0.0f) {
            // Unlike the other multipliers, zero is allowed; only a negative value becomes zero.
            bossEntityForceMultiplier = 0.0f;
        }
        if (entityWindMinStage == null || entityWindMinStage.isBlank()) {
            // Blank stage names fall back to the initializer text. The text is not validated
            // against a list.
            entityWindMinStage = "WIND";
        }
        if (entityWindStrongStage == null || entityWindStrongStage.isBlank()) {
            entityWindStrongStage = "STORM";
        }
        if (entityWindMaxUpwardVelocity <= 0.0f) {
            entityWindMaxUpwardVelocity = 0.65f;
        }
        if (entityWindMaxHorizontalVelocity <= 0.0f) {
            entityWindMaxHorizontalVelocity = 2.5f;
        }
        if (silverfishWindMultiplier <= 0.0f) {
            silverfishWindMultiplier = 1.8f;
        }
        if (endermanWindMultiplier <= 0.0f) {
            endermanWindMultiplier = 0.45f;
        }
        if (ironGolemWindMultiplier <= 0.0f) {
            ironGolemWindMultiplier = 0.25f;
        }
        if (wardenWindMultiplier <= 0.0f) {
            wardenWindMultiplier = 0.1f;
        }

        if (tornadoEntityRadius <= 0.0) {
            tornadoEntityRadius = 8.0;
        }
        if (tornadoEntityVerticalForce <= 0.0f) {
            tornadoEntityVerticalForce = 0.25f;
        }
        if (tornadoEntityTangentialForce <= 0.0f) {
            tornadoEntityTangentialForce = 0.35f;
        }
        if (tornadoEntityPullForce <= 0.0f) {
            tornadoEntityPullForce = 0.25f;
        }
        if (maxTornadoAffectedEntitiesPerTick <= 0) {
            maxTornadoAffectedEntitiesPerTick = 32;
        }
        if (tornadoEntityMaxHorizontalVelocity <= 0.0f) {
            tornadoEntityMaxHorizontalVelocity = 2.0f;
        }
        if (tornadoEntityMaxUpwardVelocity <= 0.0f) {
            tornadoEntityMaxUpwardVelocity = 0.9f;
        }

        if (upwardLookLiftMultiplier <= 0.0f) {
            upwardLookLiftMultiplier = 1.2f;
        }
        if (downwardLookPushMultiplier <= 0.0f) {
            downwardLookPushMultiplier = 0.8f;
        }
        if (maxDownwardEntityPush <= 0.0f) {
            maxDownwardEntityPush = 0.35f;
        }
        if (maxUpwardEntityPush <= 0.0f) {
            maxUpwardEntityPush = 0.9f;
        }
        if (maxUpwardBlockPush <= 0.0f) {
            maxUpwardBlockPush = 1.1f;
        }
        // Defaults for configs written by older builds.
        if (windDistanceFalloffExponent <= 0.0f) windDistanceFalloffExponent = 1.35f;
        // These single-line checks repair fields that older files may lack or hold as zero, each
        // with its own initializer.
        if (windMinimumDistanceFactor <= 0.0f) windMinimumDistanceFactor = 0.12f;
        if (windConeFalloffExponent <= 0.0f) windConeFalloffExponent = 1.6f;
        if (windEdgeMinimumFactor <= 0.0f) windEdgeMinimumFactor = 0.05f;
        if (windObstructionStrengthMultiplier <= 0.0f) windObstructionStrengthMultiplier = 0.15f;
        if (enclosedBlockResistanceMultiplier <= 0.0f) enclosedBlockResistanceMultiplier = 1.8f;
        if (exposedBlockResistanceMultiplier <= 0.0f) exposedBlockResistanceMultiplier = 0.75f;
        if (windwardOpenSideBonus <= 0.0f) windwardOpenSideBonus = 0.25f;
        if (maxExposureMultiplier <= 0.0f) maxExposureMultiplier = 1.4f;
        if (minExposureMultiplier <= 0.0f) minExposureMultiplier = 0.25f;
        if (closeWindDetectionRadius <= 0.0) closeWindDetectionRadius = 1.9;
        // An exact zero is the only value repaired, because a negative alignment is valid.
        if (closeWindMinAlignment == 0.0f) closeWindMinAlignment = -0.1f;
        if (windImpactParticleCount <= 0) windImpactParticleCount = 6;
        if (windImpactParticleCooldownTicks <= 0) windImpactParticleCooldownTicks = 4;
        if (maxWindImpactParticlesPerTick <= 0) maxWindImpactParticlesPerTick = 12;
        if (maxWindObstructionChecksPerInterval <= 0) maxWindObstructionChecksPerInterval = 64;
        if (maxBlockExposureChecksPerInterval <= 0) maxBlockExposureChecksPerInterval = 128;
        if (maxBlockCandidateScanChecksPerInterval <= 0) maxBlockCandidateScanChecksPerInterval = 2200;
        if (maxChaosBlockCandidateScanChecksPerInterval <= 0) maxChaosBlockCandidateScanChecksPerInterval = 3600;
        if (maxMegaChaosBlockCandidateScanChecksPerInterval <= 0) maxMegaChaosBlockCandidateScanChecksPerInterval = 5200;
        if (maxTornadoBlockScanChecksPerInterval <= 0) maxTornadoBlockScanChecksPerInterval = 2600;
        if (maxMegaChaosTornadoBlockScanChecksPerInterval <= 0) maxMegaChaosTornadoBlockScanChecksPerInterval = 6500;
        if (tornadoBlockScanChecksPerTick <= 0) tornadoBlockScanChecksPerTick = 900;
        if (megaChaosTornadoBlockScanChecksPerTick <= 0) megaChaosTornadoBlockScanChecksPerTick = 850;
        if (tornadoMaxBlocksBlownPerTick <= 0) tornadoMaxBlocksBlownPerTick = 8;
        if (megaChaosTornadoMaxBlocksBlownPerTick <= 0) megaChaosTornadoMaxBlocksBlownPerTick = 16;
        if (tornadoEntityUpdateIntervalTicks <= 0) tornadoEntityUpdateIntervalTicks = 3;
        if (megaChaosTornadoVisualParticleCap <= 0) megaChaosTornadoVisualParticleCap = 96;

        // A grid step of zero or less would be invalid, so it falls back to 1.15.
        if (blockScanGridStep <= 0.0) blockScanGridStep = 1.15;
        if (chaosChainBlocks <= 0) chaosChainBlocks = 2;
        if (megaChaosChainBlocks <= 0) megaChaosChainBlocks = 12;
        if (windChainStrengthDecay <= 0.0f) windChainStrengthDecay = 0.96f;
        if (chainBlowMinStrength <= 0.0f) chainBlowMinStrength = 4.0f;

        if (maxRealBlocksDestroyedPerSecond <= 0) {
            maxRealBlocksDestroyedPerSecond = 12;
        }

        if (calibratedNoiseFloor <= 0.0f) {
            calibratedNoiseFloor = 0.003f;
        }

        if (windHardnessWeight <= 0.0f) {
            windHardnessWeight = 1.0f;
        }
        if (windBlastResistanceWeight <= 0.0f) {
            windBlastResistanceWeight = 0.35f;
        }
        if (windResistanceGlobalMultiplier <= 0.0f) {
            windResistanceGlobalMultiplier = 1.0f;
        }
        if (maxBlowableResistanceNormal <= 0.0f) {
            maxBlowableResistanceNormal = 6.0f;
        }
        if (maxBlowableResistanceChaos <= 0.0f) {
            maxBlowableResistanceChaos = 12.0f;
        }
        if (maxBlowableResistanceTornado <= 0.0f) {
            maxBlowableResistanceTornado = 16.0f;
        }
        if (heavyBlockVelocityMultiplier <= 0.0f) {
            heavyBlockVelocityMultiplier = 0.35f;
        }
        if (mediumBlockVelocityMultiplier <= 0.0f) {
            mediumBlockVelocityMultiplier = 0.65f;
        }
        if (lightBlockVelocityMultiplier <= 0.0f) {
            lightBlockVelocityMultiplier = 1.25f;
        }
        if (resistanceVelocityFalloff <= 0.0f) {
            resistanceVelocityFalloff = 0.08f;
        }
        if (minimumBlownBlockVelocity <= 0.0f) {
            minimumBlownBlockVelocity = 0.15f;
        }

        if (strongWindBlockRadiusStrengthThreshold <= 0.0f) {
            strongWindBlockRadiusStrengthThreshold = 7.0f;
        }
        if (strongWindBlockRadiusMultiplier <= 0.0) {
            strongWindBlockRadiusMultiplier = 1.75;
        }
        if (strongWindScreenConeAngle <= 0.0) {
            strongWindScreenConeAngle = 78.0;
        }
        if (chaosStrongWindBlockRadiusMultiplier <= 0.0) {
            chaosStrongWindBlockRadiusMultiplier = 2.15;
        }
        if (chaosStrongWindScreenConeAngle <= 0.0) {
            chaosStrongWindScreenConeAngle = 92.0;
        }
        if (megaChaosStrongWindBlockRadiusMultiplier <= 0.0) {
            megaChaosStrongWindBlockRadiusMultiplier = 3.0;
        }
        if (megaChaosStrongWindScreenConeAngle <= 0.0) {
            megaChaosStrongWindScreenConeAngle = 112.0;
        }

        // The per-tier geometry fields older configs did not have.
        if (windRangeBreeze <= 0.0) windRangeBreeze = 2.0;
        if (windRangeWind <= 0.0) windRangeWind = 4.0;
        if (windRangeStorm <= 0.0) windRangeStorm = 7.0;
        if (windRangeHurricane <= 0.0) windRangeHurricane = 12.0;
        if (windRangeTornado <= 0.0) windRangeTornado = 18.0;

        if (windConeAngleBreeze <= 0.0) windConeAngleBreeze = 12.0;
        if (windConeAngleWind <= 0.0) windConeAngleWind = 18.0;
        if (windConeAngleStorm <= 0.0) windConeAngleStorm = 28.0;
        if (windConeAngleHurricane <= 0.0) windConeAngleHurricane = 42.0;
        if (windConeAngleTornado <= 0.0) windConeAngleTornado = 60.0;

        if (stoneMinStage == null || stoneMinStage.isBlank()) {
            stoneMinStage = "HURRICANE";
        }
        if (woodMinStage == null || woodMinStage.isBlank()) {
            woodMinStage = "STORM";
        }
        if (dirtMinStage == null || dirtMinStage.isBlank()) {
            dirtMinStage = "STORM";
        }
        if (plantsMinStage == null || plantsMinStage.isBlank()) {
            plantsMinStage = "STORM";
        }

        if (maxActiveWindFallingBlocks <= 0) {
            maxActiveWindFallingBlocks = 120;
        }
        if (windFallingBlockLifetimeTicks <= 0) {
            windFallingBlockLifetimeTicks = 120;
        }
        if (maxBlocksBlownPerIntervalStorm == 1) {
            // Exact older defaults 1, 3 and 6 are migrated, while zero and negative values pass
            // through unchanged.
            maxBlocksBlownPerIntervalStorm = 2;
        }
        if (maxBlocksBlownPerIntervalHurricane == 3) {
            maxBlocksBlownPerIntervalHurricane = 8;
        }
        if (maxBlocksBlownPerIntervalTornado == 6) {
            maxBlocksBlownPerIntervalTornado = 20;
        }


        if (legacyWindSoundFieldsMissing) {
            // Uses the flag captured before the sound repairs and overrides any saved false.
            windSoundsEnabled = true;
        }
        if (legacyWindBurstFieldsMissing) {
            // Likewise uses the burst flag captured before the burst repairs.
            windBurstEnabled = true;
        }
    }

    /**
     * Runs the full preset, so every field the baseline or the chosen case assigns loses its
     * current value, while fields neither touches keep theirs. The result is then saved. A null
     * name becomes NORMAL, and unknown names end as NORMAL inside applyPreset.
     */
    public void applyPresetSelection(String selectedPreset) {
        preset = selectedPreset == null ? "NORMAL" : selectedPreset;
        applyPreset();
        save();
    }

    public static boolean isDeathPresetName(String value) {
        // An exact comparison without trimming or case folding, unlike applyPreset's
        // normalization. A null value gives false.
        return DEATH_PRESET.equals(value) || LEGACY_DEATH_PRESET.equals(value);
    }

    /**
     * Applies only the mode's flags and does not re-run the preset, so flags the mode does not
     * list keep their current values. Example: going from SAFE_WEAK_BLOCKS to NORMAL leaves
     * allowBlowStone false.
     */
    public void applyWorldSafetyModeSelection(String selectedMode) {
        worldSafetyMode = selectedMode == null ? "NORMAL" : selectedMode;
        applyWorldSafetyMode();
        save();
    }

    /**
     * Sets the same two flags as the VISUAL_ONLY branch, directly instead of through
     * applyWorldSafetyMode, then saves. load restores the saved mode, so the setting survives a
     * restart, but a later applyPresetSelection turns destruction back on.
     */
    public void emergencyDisableDestruction() {
        worldSafetyMode = "VISUAL_ONLY";
        realBlockDestructionInSingleplayer = false;
        blownBlocksEnabled = false;
        save();
    }

    public void resetToDefaults() {
        // The mixer name and the Java Sound flag are saved before the reflective copy overwrites
        // them.
        String preservedMixerName = selectedMixerName;
        boolean preservedForceJavaSound = forceJavaSound;

        VozdukhanConfig defaults = new VozdukhanConfig();
        // getFields returns only public fields, so private statics such as LOGGER are never
        // listed. The static check skips DEATH_PRESET, which as a final field could not be set.
        for (Field field : VozdukhanConfig.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                // get boxes each primitive value and set unboxes it into this object's field.
                field.set(this, field.get(defaults));
            } catch (IllegalAccessException e) {
                // A field that cannot be set is logged and skipped, and the loop continues with
                // the rest.
                LOGGER.warn("Could not reset config field '{}': {}", field.getName(), e.getMessage());
            }
        }

        // Null becomes an empty string, so the restored mixer name is never null.
        selectedMixerName = preservedMixerName == null ? "" : preservedMixerName;
        forceJavaSound = preservedForceJavaSound;
        // The initializers already satisfy every repair check, so this changes nothing. preset is
        // NORMAL again, so applyPreset then applies the baseline and the NORMAL mode.
        applyMissingDefaults();
        applyPreset();
        save();
    }

    private void applyPreset() {
        // A null preset becomes NORMAL. Otherwise the name is trimmed and upper-cased, so "
        // mega_chaos" becomes MEGA_CHAOS.
        String normalized = preset == null ? "NORMAL" : preset.trim().toUpperCase();

        // Старые имена пресетов: SAFE → NORMAL, CONTENT_CREATOR → MEGA_CHAOS.
        if ("SAFE".equals(normalized)) normalized = "NORMAL";
        if ("CONTENT_CREATOR".equals(normalized)) normalized = "MEGA_CHAOS";
        // Legacy emoji spelling of the death preset.
        if (LEGACY_DEATH_PRESET.equals(normalized)) normalized = DEATH_PRESET;
        // Stores the normalized name. The default branch below may still replace it with NORMAL.
        preset = normalized;

        // Every preset starts from NORMAL defaults and then gets targeted tuning.
        applyNormalGameplayPreset();

        // Each case starts from the baseline just applied, so most Math.max and Math.min calls
        // compare against baseline numbers. Fields the baseline does not assign are compared
        // against their current value instead.
        switch (normalized) {
            case "NORMAL":
                break;
            case "CHAOS":
                // CHAOS sets the CHAOS safety mode, which the final applyWorldSafetyMode call then
                // applies.
                worldSafetyMode = "CHAOS";
                realBlockDestructionInSingleplayer = true;
                blownBlocksEnabled = true;
                neverDestroyOres = false;
                allowBlowOres = true;
                allowBlowObsidian = false;
                allowDestroyCarpets = true;
                allowDestroyRails = true;
                allowBlowMostBlocks = true;
                allowBlowLeavesAndPlants = true;
                allowBlowSandAndGravel = true;
                allowBlowDirt = true;
                allowBlowWood = true;
                allowBlowStone = true;
                // The baseline does not assign this, so Math.max keeps any higher value already
                // present.
                particleMultiplier = Math.max(particleMultiplier, 0.65f);
                particleDensityMultiplier = Math.max(particleDensityMultiplier, 0.95f);
                tornadoEnabled = true;
                // Example: the baseline 1000 gives min(1000, 750) = 750.
                tornadoThreshold = Math.min(tornadoThreshold, 750.0f);
                tornadoRequiresContinuousSpeechSeconds = Math.min(tornadoRequiresContinuousSpeechSeconds, 60.0f);
                windBurstCooldownTicks = Math.min(windBurstCooldownTicks, 45);
                // Example: min(1.0, 0.72) = 0.72.
                windResistanceGlobalMultiplier = Math.min(windResistanceGlobalMultiplier, 0.72f);
                // Entity wind starts earlier and hits harder.
                entityWindResistanceMultiplier = Math.min(entityWindResistanceMultiplier, 0.55f);
                entityWindGlobalMultiplier = Math.max(entityWindGlobalMultiplier, 1.45f);
                entityWindMinStage = "BREEZE";
                // CHAOS = faster gust breakdown and stronger fly-out, still capped by budgets.
                windBurstBlockForceMultiplier = Math.max(windBurstBlockForceMultiplier, 1.75f);
                windBurstVisualMultiplier = Math.max(windBurstVisualMultiplier, 1.8f);
                windBurstWaveMultiplier = Math.max(windBurstWaveMultiplier, 2.5f);
                plantsMinStage = "BREEZE";
                dirtMinStage = "WIND";
                woodMinStage = "STORM";
                stoneMinStage = "HURRICANE";

                // The chance controls how often eligible real blocks become falling blocks.
                blockBlowChanceStorm = Math.max(blockBlowChanceStorm, 0.70f);
                blockBlowChanceHurricane = Math.max(blockBlowChanceHurricane, 0.85f);
                blockBlowChanceTornado = Math.max(blockBlowChanceTornado, 0.95f);

                // Example: the baseline 2.25 becomes max(2.25, 3.0) = 3.0.
                closeBlockDetectionRadius = Math.max(closeBlockDetectionRadius, 3.0);

                // Wider ranges and cones for live wind.
                windRangeBreeze = Math.max(windRangeBreeze, 3.5);
                // Example: the baseline 4.0 becomes 6.5.
                windRangeWind = Math.max(windRangeWind, 6.5);
                windRangeStorm = Math.max(windRangeStorm, 10.0);
                windRangeHurricane = Math.max(windRangeHurricane, 16.0);
                windRangeTornado = Math.max(windRangeTornado, 24.0);
                windConeAngleBreeze = Math.max(windConeAngleBreeze, 34.0);
                windConeAngleWind = Math.max(windConeAngleWind, 52.0);
                // Strong-wind radius expansion starts at a lower strength.
                strongWindBlockRadiusStrengthThreshold = Math.min(strongWindBlockRadiusStrengthThreshold, 2.5f);

                windMinimumDistanceFactor = Math.max(windMinimumDistanceFactor, 0.22f);
                // Example: the baseline 2 becomes max(2, 20) = 20.
                maxBlocksBlownPerIntervalStorm = Math.max(maxBlocksBlownPerIntervalStorm, 20);
                maxBlocksBlownPerIntervalHurricane = Math.max(maxBlocksBlownPerIntervalHurricane, 20);
                maxBlocksBlownPerIntervalTornado = Math.max(maxBlocksBlownPerIntervalTornado, 35);

                maxRealBlocksDestroyedPerSecond = Math.max(maxRealBlocksDestroyedPerSecond, 40);
                maxActiveWindFallingBlocks = Math.max(maxActiveWindFallingBlocks, 180);
                tornadoRadiusMax = Math.max(tornadoRadiusMax, 9.0);
                tornadoHeightMax = Math.max(tornadoHeightMax, 28.0);
                tornadoBlockRadius = Math.max(tornadoBlockRadius, 10.0);
                tornadoEntityRadius = Math.max(tornadoEntityRadius, 12.0);
                tornadoBlockStrengthMultiplier = Math.max(tornadoBlockStrengthMultiplier, 1.75f);
                tornadoMaxBlocksPerInterval = Math.max(tornadoMaxBlocksPerInterval, 20);
                maxTornadoAffectedEntitiesPerTick = Math.max(maxTornadoAffectedEntitiesPerTick, 48);
                // Assigned outright rather than raised, so these forces are exact CHAOS values.
                blownBlockHorizontalForceStorm = 0.62f;
                blownBlockHorizontalForceHurricane = 1.15f;
                blownBlockHorizontalForceTornado = 1.75f;
                blownBlockUpwardForceStorm = 0.11f;
                blownBlockUpwardForceHurricane = 0.28f;
                blownBlockUpwardForceTornado = 0.52f;
                lightBlockVelocityMultiplier = 1.15f;
                mediumBlockVelocityMultiplier = 0.58f;
                heavyBlockVelocityMultiplier = 0.28f;
                resistanceVelocityFalloff = 0.13f;
                minimumBlownBlockVelocity = 0.10f;
                blownBlockRandomSpread = 0.20f;

                // Restores the neutral multipliers the baseline also sets, so values from
                // MEGA_CHAOS or death do not carry over.
                megaChaosHorizontalForceMultiplier = 1.00f;
                megaChaosUpwardForceMultiplier = 1.00f;
                megaChaosBlownBlockLifetimeTicks = 120;
                megaChaosDisableBlockGravity = false;

                // Example: the baseline master 0.65 becomes 0.72, and windSoundVolume copies it on
                // the next line.
                windSoundMasterVolume = Math.max(windSoundMasterVolume, 0.72f);
                windSoundVolume = windSoundMasterVolume;
                windLoopHurricaneVolume = Math.max(windLoopHurricaneVolume, 0.78f);
                gustBurstSoundVolume = Math.max(gustBurstSoundVolume, 0.85f);
                tornadoSoundVolume = Math.max(tornadoSoundVolume, 0.88f);
                blockBlowSoundVolume = Math.max(blockBlowSoundVolume, 0.50f);
                entityWindSoundVolume = Math.max(entityWindSoundVolume, 0.42f);
                windChainBlowEnabled = true;
                chaosChainBlocks = Math.max(chaosChainBlocks, 2);
                // Assigned outright, replacing the baseline's 0.78.
                windChainStrengthDecay = 0.82f;
                break;
            case "MEGA_CHAOS":
                // MEGA_CHAOS uses the same CHAOS safety mode. That branch does not reset dirt
                // destruction, so the true set here survives.
                worldSafetyMode = "CHAOS";
                realBlockDestructionInSingleplayer = true;
                blownBlocksEnabled = true;
                neverDestroyOres = false;
                allowBlowOres = true;
                allowBlowObsidian = true;
                allowDestroyCarpets = true;
                allowDestroyRails = true;
                allowBlowMostBlocks = true;
                allowBlowLeavesAndPlants = true;
                allowBlowSandAndGravel = true;
                allowBlowDirt = true;
                allowBlowWood = true;
                allowBlowStone = true;
                allowDestroySandAndGravel = true;
                allowDestroyDirt = true;
                // The baseline does not assign these particle fields, so only higher existing
                // values are kept.
                particleMultiplier = Math.max(particleMultiplier, 0.90f);
                particleDensityMultiplier = Math.max(particleDensityMultiplier, 1.25f);
                maxParticlesPerTick = Math.max(maxParticlesPerTick, 140);
                windParticleSpreadMultiplier = Math.max(windParticleSpreadMultiplier, 1.45f);
                windBurstParticleMultiplier = Math.max(windBurstParticleMultiplier, 3.0f);
                windWaveChanceStorm = Math.max(windWaveChanceStorm, 0.40f);
                windWaveChanceHurricane = Math.max(windWaveChanceHurricane, 0.60f);

                // Example: min(1.0, 0.38) = 0.38.
                windResistanceGlobalMultiplier = Math.min(windResistanceGlobalMultiplier, 0.38f);
                maxBlowableResistanceChaos = Math.max(maxBlowableResistanceChaos, 18.0f);
                maxBlowableResistanceTornado = Math.max(maxBlowableResistanceTornado, 26.0f);
                // MEGA_CHAOS entity wind: lower per-entity resistance and stronger force multipliers.
                entityWindResistanceMultiplier = Math.min(entityWindResistanceMultiplier, 0.25f);
                entityWindGlobalMultiplier = Math.max(entityWindGlobalMultiplier, 2.5f);
                entityWindMinStage = "BREEZE";
                lightEntityForceMultiplier = Math.max(lightEntityForceMultiplier, 2.00f);
                mediumEntityForceMultiplier = Math.max(mediumEntityForceMultiplier, 1.55f);
                heavyEntityForceMultiplier = Math.max(heavyEntityForceMultiplier, 0.85f);
                maxEntitiesAffectedPerInterval = Math.max(maxEntitiesAffectedPerInterval, 64);

                plantsMinStage = "BREEZE";
                dirtMinStage = "BREEZE";
                woodMinStage = "WIND";
                stoneMinStage = "STORM";

                // Real block destruction: earlier stages and higher chances.
                hardBlockRequiresBurstOrHighPressure = false;
                blockBlowChanceStorm = Math.max(blockBlowChanceStorm, 0.92f);
                blockBlowChanceHurricane = Math.max(blockBlowChanceHurricane, 0.98f);
                // Assigned outright, so the tornado chance is exactly 1.00.
                blockBlowChanceTornado = 1.00f;

                closeBlockDetectionRadius = Math.max(closeBlockDetectionRadius, 3.5);

                windRangeBreeze = Math.max(windRangeBreeze, 5.5);
                windRangeWind = Math.max(windRangeWind, 9.0);
                windRangeStorm = Math.max(windRangeStorm, 16.0);
                windRangeHurricane = Math.max(windRangeHurricane, 24.0);
                windRangeTornado = Math.max(windRangeTornado, 42.0);
                windConeAngleBreeze = Math.max(windConeAngleBreeze, 58.0);
                windConeAngleWind = Math.max(windConeAngleWind, 76.0);
                windConeAngleStorm = Math.max(windConeAngleStorm, 96.0);
                windConeAngleHurricane = Math.max(windConeAngleHurricane, 112.0);
                windConeAngleTornado = Math.max(windConeAngleTornado, 112.0);
                // Example: min(7.0, 1.0) = 1.0.
                strongWindBlockRadiusStrengthThreshold = Math.min(strongWindBlockRadiusStrengthThreshold, 1.0f);
                megaChaosStrongWindBlockRadiusMultiplier = Math.max(megaChaosStrongWindBlockRadiusMultiplier, 3.4);

                windMinimumDistanceFactor = Math.max(windMinimumDistanceFactor, 0.35f);
                maxBlocksBlownPerIntervalStorm = Math.max(maxBlocksBlownPerIntervalStorm, 100);
                maxBlocksBlownPerIntervalHurricane = Math.max(maxBlocksBlownPerIntervalHurricane, 100);
                maxBlocksBlownPerIntervalTornado = Math.max(maxBlocksBlownPerIntervalTornado, 140);
                maxRealBlocksDestroyedPerSecond = Math.max(maxRealBlocksDestroyedPerSecond, 120);
                maxActiveWindFallingBlocks = Math.max(maxActiveWindFallingBlocks, 360);

                // Tornado forms sooner and covers a much larger area.
                tornadoEnabled = true;
                tornadoThreshold = Math.min(tornadoThreshold, 450.0f);
                tornadoRequiresContinuousSpeechSeconds = Math.min(tornadoRequiresContinuousSpeechSeconds, 25.0f);
                // Equal to the baseline value, so MEGA_CHAOS leaves the tornado cooldown
                // unchanged.
                tornadoCooldownTicks = 2400;
                tornadoRadiusMax = Math.max(tornadoRadiusMax, 42.0);
                tornadoHeightMax = Math.max(tornadoHeightMax, 120.0);
                tornadoBlockRadius = Math.max(tornadoBlockRadius, 42.0);
                tornadoEntityRadius = Math.max(tornadoEntityRadius, 48.0);
                tornadoBlockStrengthMultiplier = Math.max(tornadoBlockStrengthMultiplier, 3.5f);
                tornadoMaxBlocksPerInterval = Math.max(tornadoMaxBlocksPerInterval, 100);
                maxTornadoAffectedEntitiesPerTick = Math.max(maxTornadoAffectedEntitiesPerTick, 96);
                tornadoParticleDensity = Math.max(tornadoParticleDensity, 1.8f);
                tornadoMaxParticlesPerTick = Math.max(tornadoMaxParticlesPerTick, 96);
                // Example: the baseline 6500 becomes min(6500, 1800) = 1800.
                maxMegaChaosTornadoBlockScanChecksPerInterval = Math.min(maxMegaChaosTornadoBlockScanChecksPerInterval, 1800);
                // The baseline already set 850, so these Math.min and Math.max calls leave the
                // per-tick values as they were.
                megaChaosTornadoBlockScanChecksPerTick = Math.min(megaChaosTornadoBlockScanChecksPerTick, 850);
                megaChaosTornadoMaxBlocksBlownPerTick = Math.min(megaChaosTornadoMaxBlocksBlownPerTick, 16);
                tornadoEntityUpdateIntervalTicks = Math.max(tornadoEntityUpdateIntervalTicks, 3);
                megaChaosTornadoVisualParticleCap = Math.min(megaChaosTornadoVisualParticleCap, 96);

                blownBlockHorizontalForceStorm = 0.82f;
                blownBlockHorizontalForceHurricane = 1.45f;
                blownBlockHorizontalForceTornado = 2.15f;
                blownBlockUpwardForceStorm = 0.14f;
                blownBlockUpwardForceHurricane = 0.34f;
                blownBlockUpwardForceTornado = 0.68f;
                lightBlockVelocityMultiplier = 1.35f;
                mediumBlockVelocityMultiplier = 0.72f;
                heavyBlockVelocityMultiplier = 0.36f;
                resistanceVelocityFalloff = 0.10f;
                minimumBlownBlockVelocity = 0.12f;
                blownBlockRandomSpread = 0.24f;
                megaChaosHorizontalForceMultiplier = 1.35f;
                megaChaosUpwardForceMultiplier = 1.1f;
                megaChaosBlownBlockLifetimeTicks = 140;
                megaChaosDisableBlockGravity = false;

                windSoundMasterVolume = Math.max(windSoundMasterVolume, 0.82f);
                windSoundVolume = windSoundMasterVolume;
                windLoopStrongVolume = Math.max(windLoopStrongVolume, 0.78f);
                windLoopHurricaneVolume = Math.max(windLoopHurricaneVolume, 0.90f);
                gustBurstSoundVolume = Math.max(gustBurstSoundVolume, 0.95f);
                tornadoSoundVolume = Math.max(tornadoSoundVolume, 0.98f);
                blockBlowSoundVolume = Math.max(blockBlowSoundVolume, 0.56f);
                entityWindSoundVolume = Math.max(entityWindSoundVolume, 0.48f);
                // Clamps into a range. Example: the baseline 3 gives min(max(3, 4), 5) = 4.
                maxBlockBlowSoundsPerSecond = Math.min(Math.max(maxBlockBlowSoundsPerSecond, 4), 5);
                maxEntityWindSoundsPerSecond = Math.min(Math.max(maxEntityWindSoundsPerSecond, 3), 4);
                // Example: the baseline 80 gives min(80, 25) = 25.
                windBurstCooldownTicks = Math.min(windBurstCooldownTicks, 25);
                windBurstBlockForceMultiplier = Math.max(windBurstBlockForceMultiplier, 2.8f);

                windChainBlowEnabled = true;
                megaChaosChainBlocks = Math.max(megaChaosChainBlocks, 12);
                windChainStrengthDecay = 0.96f;
                break;
            case DEATH_PRESET:
                // The death preset also relies on the CHAOS safety mode, applied at the end of
                // applyPreset.
                worldSafetyMode = "CHAOS";
                realBlockDestructionInSingleplayer = true;
                blownBlocksEnabled = true;

                // Secret extreme only: easier analog breath, faster build-up, less cooldown.
                minSpeakingLevel = 0.005f;
                windBurstMinVoiceLevel = 0.05f;
                windBurstMinSpeechSeconds = 0.4f;
                pressureGainMultiplier = 2.0f;
                pressureDecayMultiplier = 0.35f;
                blockResistanceSystemEnabled = true;
                allowBlowMostBlocks = true;
                allowBlowLeavesAndPlants = true;
                allowBlowSandAndGravel = true;
                allowBlowDirt = true;
                allowBlowWood = true;
                allowBlowStone = true;
                allowBlowGlass = true;
                allowBlowOres = true;
                allowBlowObsidian = true;
                allowDestroyCarpets = true;
                allowDestroyRails = true;
                allowDestroySandAndGravel = true;
                allowDestroyDirt = true;
                allowDestroyGlass = true;
                // The baseline does not assign these two guards, so they stay false after leaving
                // death.
                neverDestroyLogsAndPlanks = false;
                neverDestroyStoneLikeBlocks = false;
                neverDestroyOres = false;
                // The container guard is the one protection this preset sets explicitly.
                neverDestroyContainers = true;
                windResistanceGlobalMultiplier = 0.18f;
                maxBlowableResistanceChaos = 40.0f;
                maxBlowableResistanceTornado = 64.0f;

                entityWindEnabled = true;
                entityWindResistanceMultiplier = 0.12f;
                entityWindGlobalMultiplier = 5.0f;
                entityWindMinStage = "BREEZE";
                lightEntityForceMultiplier = 3.0f;
                mediumEntityForceMultiplier = 2.35f;
                heavyEntityForceMultiplier = 1.35f;
                maxEntitiesAffectedPerInterval = 180;
                maxEntityWindRange = 110.0;

                plantsMinStage = "BREEZE";
                dirtMinStage = "BREEZE";
                woodMinStage = "BREEZE";
                stoneMinStage = "WIND";
                hardBlockRequiresBurstOrHighPressure = false;
                // Only this preset assigns the destruction interval.
                blockDestructionIntervalTicks = 2;

                // В death-режиме каждый подходящий блок в поле ветра становится
                // падающим; их число ограничивают maxBlocksBlown*.
                blockBlowChanceStorm = 1.0f;
                blockBlowChanceHurricane = 1.0f;
                blockBlowChanceTornado = 1.0f;
                // Both close radii become 10. Neither is reset by the baseline.
                closeBlockDetectionRadius = 10.0;
                closeWindDetectionRadius = 10.0;

                windRangeBreeze = 10.0;
                windRangeWind = 45.0;
                windRangeStorm = 80.0;
                windRangeHurricane = 100.0;
                windRangeTornado = 120.0;
                windConeAngleBreeze = 110.0;
                windConeAngleWind = 120.0;
                windConeAngleStorm = 120.0;
                windConeAngleHurricane = 120.0;
                windConeAngleTornado = 120.0;
                // Assigned outright, far below the baseline 7.
                strongWindBlockRadiusStrengthThreshold = 0.05f;
                strongWindBlockRadiusMultiplier = 5.0;
                chaosStrongWindBlockRadiusMultiplier = 5.0;
                megaChaosStrongWindBlockRadiusMultiplier = 5.0;
                strongWindScreenConeAngle = 120.0;
                chaosStrongWindScreenConeAngle = 120.0;
                megaChaosStrongWindScreenConeAngle = 120.0;
                windMinimumDistanceFactor = 0.75f;
                windDistanceFalloffExponent = 0.55f;
                windConeFalloffExponent = 0.55f;

                // Per-interval caps are set to fixed large values, not raised with Math.max.
                maxBlocksBlownPerIntervalStorm = 900;
                maxBlocksBlownPerIntervalHurricane = 1600;
                maxBlocksBlownPerIntervalTornado = 2400;
                maxRealBlocksDestroyedPerSecond = 2400;
                maxActiveWindFallingBlocks = 4500;

                // Scan budgets stay bounded even in the death preset.
                maxMegaChaosBlockCandidateScanChecksPerInterval = 90000;
                // Fixed scan budgets for the MEGA_CHAOS tornado path.
                maxMegaChaosTornadoBlockScanChecksPerInterval = 90000;
                megaChaosTornadoBlockScanChecksPerTick = 20000;
                megaChaosTornadoMaxBlocksBlownPerTick = 900;
                // Already true from the baseline. It is set again here.
                tornadoPerformanceModeEnabled = true;

                // A huge tornado with a very large effect radius.
                tornadoEnabled = true;
                tornadoThreshold = 450.0f;
                tornadoRequiresContinuousSpeechSeconds = 25.0f;
                tornadoCooldownTicks = 2400;
                tornadoRadiusMax = 168.0;
                tornadoHeightMax = 480.0;
                tornadoBlockRadius = 168.0;
                tornadoEntityRadius = 180.0;
                tornadoBlockStrengthMultiplier = 14.0f;
                tornadoMaxBlocksPerInterval = 1200;
                maxTornadoAffectedEntitiesPerTick = 240;
                tornadoParticleDensity = 2.6f;
                tornadoMaxParticlesPerTick = 220;
                // The general per-tick blow cap rises from the baseline 8 to 500.
                tornadoMaxBlocksBlownPerTick = 500;
                // Both tornado particle caps are set to 220.
                maxTornadoParticlesPerTick = 220;
                tornadoEntityPullForce = 0.80f;
                tornadoEntityTangentialForce = 1.15f;
                tornadoEntityVerticalForce = 0.75f;

                windBurstCooldownTicks = 10;
                // Assigned outright, replacing the baseline 1.22.
                windBurstBlockForceMultiplier = 4.5f;
                windBurstVisualMultiplier = 3.0f;
                windBurstWaveMultiplier = 4.0f;
                blownBlockHorizontalForceStorm = 1.25f;
                blownBlockHorizontalForceHurricane = 2.05f;
                blownBlockHorizontalForceTornado = 3.10f;
                blownBlockUpwardForceStorm = 0.20f;
                blownBlockUpwardForceHurricane = 0.46f;
                blownBlockUpwardForceTornado = 0.88f;
                lightBlockVelocityMultiplier = 1.80f;
                mediumBlockVelocityMultiplier = 1.15f;
                heavyBlockVelocityMultiplier = 0.65f;
                resistanceVelocityFalloff = 0.04f;
                minimumBlownBlockVelocity = 0.25f;
                blownBlockRandomSpread = 0.35f;
                megaChaosHorizontalForceMultiplier = 1.80f;
                megaChaosUpwardForceMultiplier = 1.35f;
                megaChaosBlownBlockLifetimeTicks = 180;
                megaChaosDisableBlockGravity = false;

                windChainBlowEnabled = true;
                // Both chain lengths are assigned outright, and neither is raised from its current
                // value.
                megaChaosChainBlocks = 36;
                chaosChainBlocks = 8;
                windChainStrengthDecay = 0.995f;
                chainBlowMinStrength = 0.15f;
                break;
            default:
                // Unknown names end as NORMAL, and the baseline already applied gives NORMAL
                // values for every field it assigns.
                preset = "NORMAL";
                break;
        }

        // Applies the mode the baseline or the case just chose, either NORMAL or CHAOS. load later
        // repeats this step with the file's own mode.
        applyWorldSafetyMode();
    }

    // Baseline values every preset starts from.
    private void applyNormalGameplayPreset() {
        // Every preset starts from the NORMAL mode. load restores the file's mode after this step.
        worldSafetyMode = "NORMAL";
        realBlockDestructionInSingleplayer = true;
        blownBlocksEnabled = true;
        allowBlowMostBlocks = true;
        allowBlowLeavesAndPlants = true;
        allowBlowSandAndGravel = true;
        allowBlowDirt = true;
        allowBlowWood = true;
        allowBlowStone = true;
        allowBlowOres = true;
        allowBlowObsidian = false;
        allowDestroySandAndGravel = true;
        allowDestroyDirt = false;
        allowDestroyCarpets = true;
        allowDestroyRails = true;
        neverDestroyOres = false;

        // Tornado values are reset to their defaults, so Math.max and Math.min in the cases
        // compare against these numbers.
        tornadoEnabled = true;
        tornadoThreshold = 1000.0f;
        tornadoRequiresContinuousSpeechSeconds = 180.0f;
        tornadoCooldownTicks = 2400;
        tornadoRadiusMax = 6.0;
        tornadoHeightMax = 20.0;
        tornadoBlockRadius = 6.0;
        tornadoEntityRadius = 8.0;
        tornadoBlockStrengthMultiplier = 1.25f;
        tornadoMaxBlocksPerInterval = 8;
        maxTornadoAffectedEntitiesPerTick = 32;
        tornadoParticleDensity = 1.0f;
        tornadoMaxParticlesPerTick = 80;
        tornadoPerformanceModeEnabled = true;
        tornadoBlockScanChecksPerTick = 900;
        megaChaosTornadoBlockScanChecksPerTick = 850;
        tornadoMaxBlocksBlownPerTick = 8;
        megaChaosTornadoMaxBlocksBlownPerTick = 16;
        tornadoEntityUpdateIntervalTicks = 3;
        megaChaosTornadoVisualParticleCap = 96;
        maxTornadoBlockScanChecksPerInterval = 2600;
        maxMegaChaosTornadoBlockScanChecksPerInterval = 6500;

        // Resets the resistance and entity force values that CHAOS, MEGA_CHAOS and death lower or
        // raise.
        windResistanceGlobalMultiplier = 1.0f;
        maxBlowableResistanceChaos = 12.0f;
        maxBlowableResistanceTornado = 16.0f;
        entityWindResistanceMultiplier = 1.0f;
        entityWindGlobalMultiplier = 1.0f;
        lightEntityForceMultiplier = 1.35f;
        mediumEntityForceMultiplier = 1.0f;
        heavyEntityForceMultiplier = 0.55f;
        maxEntitiesAffectedPerInterval = 24;
        entityWindMinStage = "WIND";

        plantsMinStage = "STORM";
        dirtMinStage = "STORM";
        woodMinStage = "STORM";
        stoneMinStage = "HURRICANE";
        hardBlockRequiresBurstOrHighPressure = true;
        blockBlowChanceStorm = 0.25f;
        blockBlowChanceHurricane = 0.55f;
        blockBlowChanceTornado = 0.85f;

        // Resets the close radius and every range and cone that the destruction presets change.
        closeBlockDetectionRadius = 2.25;
        windRangeBreeze = 2.0;
        windRangeWind = 4.0;
        windRangeStorm = 7.0;
        windRangeHurricane = 12.0;
        windRangeTornado = 18.0;
        windConeAngleBreeze = 12.0;
        windConeAngleWind = 18.0;
        windConeAngleStorm = 28.0;
        windConeAngleHurricane = 42.0;
        windConeAngleTornado = 60.0;
        strongWindBlockRadiusStrengthThreshold = 7.0f;
        strongWindBlockRadiusMultiplier = 1.75;
        chaosStrongWindBlockRadiusMultiplier = 2.15;
        // The plain strongWindScreenConeAngle is not in this list.
        chaosStrongWindScreenConeAngle = 92.0;
        megaChaosStrongWindBlockRadiusMultiplier = 3.0;
        megaChaosStrongWindScreenConeAngle = 112.0;
        windMinimumDistanceFactor = 0.12f;

        // Camera shake values equal the initializers, so any preset run overwrites a player's
        // shake settings.
        cameraShakeEnabled = true;
        cameraShakeStrength = 0.65f;
        cameraShakeSmoothing = 0.12f;
        cameraShakeMaxIntensity = 0.45f;
        cameraShakeBurstMultiplier = 1.45f;
        cameraShakeFrequency = 1.0f;
        tornadoCameraShakeEnabled = true;
        tornadoCameraShakeRadius = 20.0;
        tornadoCameraShakeMultiplier = 1.2f;

        // These caps match the migrated defaults 2, 8 and 20.
        maxBlocksBlownPerIntervalStorm = 2;
        maxBlocksBlownPerIntervalHurricane = 8;
        maxBlocksBlownPerIntervalTornado = 20;
        maxRealBlocksDestroyedPerSecond = 12;
        maxActiveWindFallingBlocks = 120;
        // These forces are lower than the initializers, for example storm 0.46 instead of 0.55.
        blownBlockHorizontalForceStorm = 0.46f;
        blownBlockHorizontalForceHurricane = 0.86f;
        blownBlockHorizontalForceTornado = 1.32f;
        blownBlockUpwardForceStorm = 0.08f;
        blownBlockUpwardForceHurricane = 0.20f;
        blownBlockUpwardForceTornado = 0.38f;
        blownBlockRandomSpread = 0.16f;

        // Soft-block multipliers are set below their initializers and are not changed again by any
        // case.
        leafBlockForceMultiplier = 1.08f;
        plantBlockForceMultiplier = 0.62f;
        sandBlockForceMultiplier = 0.72f;
        gravelBlockForceMultiplier = 0.58f;
        snowBlockForceMultiplier = 0.95f;
        torchBlockForceMultiplier = 0.85f;
        lightBlockVelocityMultiplier = 1.02f;
        mediumBlockVelocityMultiplier = 0.52f;
        heavyBlockVelocityMultiplier = 0.24f;
        resistanceVelocityFalloff = 0.16f;
        minimumBlownBlockVelocity = 0.08f;

        megaChaosHorizontalForceMultiplier = 1.0f;
        megaChaosUpwardForceMultiplier = 1.0f;
        megaChaosBlownBlockLifetimeTicks = 120;
        megaChaosDisableBlockGravity = false;

        // windBurstParticleMultiplier is not reset here, so a higher MEGA_CHAOS value remains.
        windBurstCooldownTicks = 80;
        windBurstBlockForceMultiplier = 1.22f;
        windBurstVisualMultiplier = 1.5f;
        windBurstWaveMultiplier = 2.0f;

        windSoundsEnabled = true;
        windSoundMasterVolume = 0.65f;
        // Keeps windSoundVolume equal to the master after every preset.
        windSoundVolume = windSoundMasterVolume;
        windLoopSoftVolume = 0.25f;
        windLoopMediumVolume = 0.40f;
        windLoopStrongVolume = 0.55f;
        windLoopHurricaneVolume = 0.70f;
        gustBurstSoundEnabled = true;
        gustBurstSoundVolume = 0.75f;
        gustBurstSoundCooldownTicks = 20;
        tornadoSoundEnabled = true;
        tornadoSoundVolume = 0.80f;
        tornadoSoundRadius = 40.0;
        tornadoSoundFadeSpeed = 0.05f;
        blockBlowSoundsEnabled = true;
        blockBlowSoundVolume = 0.45f;
        maxBlockBlowSoundsPerSecond = 3;
        entityWindSoundsEnabled = true;
        entityWindSoundVolume = 0.35f;
        entityWindSoundMinForce = 0.6f;
        maxEntityWindSoundsPerSecond = 2;
        windSoundFadeSpeed = 0.06f;
        windSoundPitchVariation = 0.08f;
        windSoundStopDelayTicks = 20;

        windChainBlowEnabled = true;
        chaosChainBlocks = 2;
        megaChaosChainBlocks = 12;
        // Lower than the 0.96 initializer. CHAOS, MEGA_CHAOS and death replace it outright.
        windChainStrengthDecay = 0.78f;
    }

    /**
     * Applies only the flags listed for the mode. Flags a mode leaves out keep whatever an earlier
     * preset or mode set.
     */
    private void applyWorldSafetyMode() {
        // Normalizes the mode name, so " visual_only" becomes VISUAL_ONLY. A null mode becomes
        // NORMAL.
        String normalized = worldSafetyMode == null ? "NORMAL" : worldSafetyMode.trim().toUpperCase();
        worldSafetyMode = normalized;

        switch (normalized) {
            case "VISUAL_ONLY":
                // Turns off only the two master flags. The allow and destroy flags stay as they
                // were.
                realBlockDestructionInSingleplayer = false;
                blownBlocksEnabled = false;
                break;
            case "SAFE_WEAK_BLOCKS":
                realBlockDestructionInSingleplayer = true;
                blownBlocksEnabled = true;

                // SAFE_WEAK_BLOCKS turns off the wide flags and the destruction flags for soil,
                // glass, carpets and rails.
                allowBlowMostBlocks = false;
                allowDestroySandAndGravel = false;
                allowDestroyDirt = false;
                allowDestroyGlass = false;
                allowDestroyGlassPanes = false;
                allowDestroyCarpets = false;
                allowDestroyRails = false;

                allowBlowStone = false;
                allowBlowWood = false;
                allowBlowGlass = false;
                allowBlowDirt = false;
                allowBlowSandAndGravel = false;
                break;
            case "CHAOS":
                // Turns on stone, wood, dirt and sand blowing and sand destruction. It leaves
                // glass blowing and dirt destruction unchanged.
                realBlockDestructionInSingleplayer = true;
                blownBlocksEnabled = true;
                allowBlowMostBlocks = true;
                allowDestroySandAndGravel = true;
                allowBlowStone = true;
                allowBlowWood = true;
                allowBlowDirt = true;
                allowBlowSandAndGravel = true;
                break;
            case "NORMAL":
            default:
                // Unknown modes are rewritten to NORMAL. The NORMAL mode turns dirt destruction
                // off but does not re-enable the blow flags that SAFE_WEAK_BLOCKS disabled.
                worldSafetyMode = "NORMAL";
                realBlockDestructionInSingleplayer = true;
                blownBlocksEnabled = true;
                allowBlowMostBlocks = true;
                allowDestroySandAndGravel = true;
                allowDestroyDirt = false;
                break;
        }
    }

}
