/*
 * Callback that receives a delete toggle for an entity, together with the holder showing it.
 */
package app.deletable

interface DeleteToggleListener<E> {
    fun onDeleteToggled(entity: E?, holder: DeletableHolder<E>)
}
