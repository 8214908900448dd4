// Stand-in for the vendor database library: a database's file name, version and entity classes.
package tapdb

class DatabaseConfig(val name: String, val version: Int, val entities: Array<Class<*>>)
