package net.obnovel.tracker.app

import com.bumptech.glide.annotation.GlideModule

/**
 * Extends AppGlideModule without doing anything special, which causes Glide's annotation
 * processor to create the generated API for this app.
 */
@GlideModule
class AppGlideModule : com.bumptech.glide.module.AppGlideModule()
