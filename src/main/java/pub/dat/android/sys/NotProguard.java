package pub.dat.android.sys;

/**
 * Marks a class whose members are read by name (JSON fields, reflection) and must keep their names.
 */
public @interface NotProguard {
}
