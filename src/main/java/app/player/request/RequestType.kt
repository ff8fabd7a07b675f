/*
 * Four request kinds; TypeRequest and TypeListRequest each carry one of them.
 */
package app.player.request

enum class RequestType {
    BASIC, LOCATION, ABOUT, ALL
}
