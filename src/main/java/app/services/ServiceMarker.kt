package app.services

/**
 * Marker interface for services.
 */
interface ServiceMarker
{

}
