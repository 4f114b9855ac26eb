package at.renvevik.domain.entity

/**
 * Result of requesting or resending the account deletion code: the server's response code is
 * mapped to success or an error by the repository, so a success carries no data.
 */
typealias ResendDeletingCodeResultEntity = Unit
