package app.storage.tables

interface TableRegistry {
	fun getTables(): Collection<SqliteTable<*>>
	/**
	 * The caller picks T; nothing in the signature ties it to M.
	 */
	fun <M, T> getResolver(clazz: Class<M>): T
}
