package annotations

/** The JSON key of a field; empty means the field's name. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class JsonKey(val value: String = "")
