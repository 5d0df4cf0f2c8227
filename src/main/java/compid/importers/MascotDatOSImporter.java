/*
 * Declares a public class in the importers package, with no members.
 */
package compid.importers;

public class MascotDatOSImporter
{
}
