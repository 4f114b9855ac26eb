/*
 * Empty common supertype that remote data sources extend; it adds no members.
 */
package at.renvevik.remote.common

abstract class BaseRemoteDataSource {}
