/*
 * Holds one global flag that any code can flip at runtime.
 */
package com.jalsatix.gulidaka.system.constant;

public class AppConfig {

    /**
     * Public, static and not final, so every reader sees the latest write; starts false.
     */
    public static boolean isDebug = false;

}
