package at.renvevik.domain.usecase.core

/**
 * Indicates no result
 */
open class EmptyResult
