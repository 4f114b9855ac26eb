package at.renvevik.domain.usecase.core

/**
 * Indicate progress not being available of this process.
 */
open class NoProgressModel
