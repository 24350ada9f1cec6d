/*
 * Declares an empty class with no fields or methods.
 */
package com.pelvonor.chat;

public class LKSensorManager {
}
