/*
 * Declares the resource contract that ResourceApi implements; it has no members.
 */
package app.api.resources

interface ResourceContract {

}
