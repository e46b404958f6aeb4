// Stand-in for PictureSelector's PictureConfig, written for this project's callers.
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** Request code the app passes to forResult and checks in onActivityResult. */
    public static final int CHOOSE_REQUEST = 1001;
    /** Selection mode that lets the picker return several pictures. */
    public static final int MULTIPLE = 2;

    private PictureConfig() {
    }
}
