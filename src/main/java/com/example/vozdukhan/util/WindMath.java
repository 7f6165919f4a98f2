/*
 * Static helpers for random spray directions, interpolation and audio level. spreadInCone tilts a
 * direction by a random angle around itself, lerp and smoothApproach move a value toward a target,
 * and calculateRMS with normalizeRMS turn 16-bit samples into a level from 0 to 1.
 */
package com.example.vozdukhan.util;

import net.minecraft.class_243;

public class WindMath {
    /**
     * Разброс вектора в пределах конуса.
     * @param direction Основное направление
     * @param angleRadians Максимальный угол разброса
     */
    public static class_243 spreadInCone(class_243 direction, float angleRadians) {
        // theta picks the side uniformly, and phi is uniform in 0..angleRadians, so results bunch
        // near the axis.
        double theta = Math.random() * 2 * Math.PI;
        double phi = Math.random() * angleRadians;
        
        // The helper axis switches to (1, 0, 0) when |field_1351| is at least 0.9, which keeps it
        // away from direction for method_1036.
        class_243 perpendicular = Math.abs(direction.field_1351) < 0.9 ? 
            new class_243(0, 1, 0) : new class_243(1, 0, 0);
        class_243 right = direction.method_1036(perpendicular).method_1029();
        class_243 up = direction.method_1036(right).method_1029();
        
        double sinPhi = Math.sin(phi);
        double x = Math.cos(theta) * sinPhi;
        double y = Math.sin(theta) * sinPhi;
        
        return direction
            .method_1019(right.method_1021(x))
            .method_1019(up.method_1021(y))
            .method_1029();
    }
    
    /**
     * t is not clamped: a = 0, b = 1 and t = 2 give 2.
     */
    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
    
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
    
    /**
     * Same formula as lerp. From 0 toward 1 with speed 0.25, it gives 0.25, then 0.4375.
     */
    public static float smoothApproach(float value, float target, float speed) {
        return value + (target - value) * speed;
    }
    
    /**
     * Reads only the first bufferSize entries. Each square is at most 32768², which fits in an
     * int.
     */
    public static double calculateRMS(short[] samples, int bufferSize) {
        double sum = 0;
        for (int i = 0; i < bufferSize; i++) {
            sum += samples[i] * samples[i];
        }
        return Math.sqrt(sum / bufferSize);
    }
    
    public static float normalizeRMS(double rms, float sensitivity) {
        // Example: rms 8192 with sensitivity 2 gives 0.25 × 2 = 0.5.
        float normalized = (float)(rms / 32768.0) * sensitivity;
        return clamp(normalized, 0f, 1f);
    }
}
