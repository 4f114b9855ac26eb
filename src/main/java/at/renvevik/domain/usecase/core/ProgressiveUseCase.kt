package at.renvevik.domain.usecase.core

import at.renvevik.domain.Resource

/**
 * Progressive use case emitting its current status during execution.
 * The [ProgressiveUseCase]'s [execute] method emits every step of the way, so this use case can
 * be used for a _live_ progress feedback.
 */
abstract class ProgressiveUseCase<P: EmptyParams, PR: NoProgressModel, R: Any> {
    abstract suspend fun run(params: P, onProgress: suspend (PR) -> Unit = {}): Resource<out R>

    /**
     * Execute this use case with the given [params], passing [Resource.Loading] and then the
     * result of [run] to [onResult]
     */
    suspend fun execute(params: P, onProgress: suspend (PR) -> Unit = {}, onResult: suspend (Resource<out R>) -> Unit = {}) {
        // Loading is always sent first, so onResult runs twice per execute: once with Loading,
        // then once with the final Resource.
        onResult(Resource.Loading)
        onResult(run(params, onProgress))
    }
}
