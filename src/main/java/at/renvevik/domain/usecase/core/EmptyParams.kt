package at.renvevik.domain.usecase.core

/**
 * Indicates that no params are needed for this operation
 */
open class EmptyParams
