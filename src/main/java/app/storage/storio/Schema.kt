package app.storage.storio

/**
 * Builds the CREATE TABLE statements of the tables, for example
 * `Schema.table().tableName("user").primaryKey("id").textColumn("name").build()`.
 * Columns allow NULL unless a column is added with allowNull = false; numeric columns that don't
 * allow NULL default to 0.
 */
object Schema {
    fun table() = Builder()
    fun newTable() = Builder()
    fun builder() = Builder()
    fun tableBuilder() = Builder()
    fun createTable() = Builder()
    fun create() = Builder()
    fun newDb() = Builder()
    fun attemptMigration() = Builder()

    class Builder {
        private var tableName = ""
        private var ifNotExists = false
        private val columns = ArrayList<String>()

        fun tableName(name: String) = apply { tableName = name }

        fun table(name: String, ifNotExists: Boolean = false) = apply {
            tableName = name
            this.ifNotExists = ifNotExists
        }

        fun createTable(name: String, ifNotExists: Boolean = false) = table(name, ifNotExists)

        /** A primary key of text, or of whatever the rows put there (SQLite keeps the value as given). */
        fun primaryKey(name: String) = add("$name TEXT PRIMARY KEY")
        fun textPrimaryKey(name: String) = primaryKey(name)
        fun column(name: String) = primaryKey(name)
        fun idColumn(name: String) = primaryKey(name)
        fun id(name: String) = primaryKey(name)

        /** An integer primary key: the row id, given by SQLite when a row is put without one. */
        fun integerPrimaryKey(name: String) = add("$name INTEGER PRIMARY KEY")
        fun intPrimaryKey(name: String) = integerPrimaryKey(name)
        fun integerIdColumn(name: String) = integerPrimaryKey(name)
        fun primaryKeyColumn(name: String) = integerPrimaryKey(name)

        fun textColumn(name: String, allowNull: Boolean = true) = add("$name TEXT", allowNull, null)
        fun intColumn(name: String, allowNull: Boolean = true) = add("$name INTEGER", allowNull, "0")
        fun realColumn(name: String, allowNull: Boolean = true) = add("$name REAL", allowNull, "0")
        fun booleanColumn(name: String, allowNull: Boolean = true) = add("$name INTEGER", allowNull, "0")
        fun boolColumn(name: String, allowNull: Boolean = true) = booleanColumn(name, allowNull)
        fun addBooleanColumn(name: String, allowNull: Boolean = true) = booleanColumn(name, allowNull)

        /** A boolean column whose rows start with the given value. */
        fun defaultValue(name: String, value: Boolean) = add("$name INTEGER DEFAULT ${if (value) 1 else 0}")

        private fun add(definition: String, allowNull: Boolean = true, default: String? = null) = apply {
            columns.add(if (allowNull) definition else definition + " NOT NULL" + (default?.let { " DEFAULT $it" } ?: ""))
        }

        fun build(): String {
            val exists = if (ifNotExists) "IF NOT EXISTS " else ""
            return "CREATE TABLE $exists$tableName (${columns.joinToString(", ")})"
        }
    }
}
