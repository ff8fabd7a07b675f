package app.storage.tables

interface TableRegistry {
	fun getTables(): Collection<SqliteTable<*>>
	/**
	 * The table registered for the model class; callers cast it to the table class they use.
	 */
	fun <M> getResolver(clazz: Class<M>): SqliteTable<M>
}
