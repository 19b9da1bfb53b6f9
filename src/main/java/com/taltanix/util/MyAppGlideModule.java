/*
 * Registers the app's module with Glide through @GlideModule and overrides nothing, so
 * AppGlideModule's default configuration stays in effect.
 */
package com.taltanix.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyAppGlideModule extends AppGlideModule
{
}
