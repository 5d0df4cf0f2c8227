/*
 * Stand-in for Matrix Science's Mascot Parser native library (msparserj), written for Compid.
 * It has no functions: the Java stand-in (stubs/java/matrix_science/msparser) reads real Mascot
 * .dat files by itself. The build compiles this file into libmsparserj.so only so that
 * MascotParserLoader finds a loadable "msparserj" library next to msparser.jar.
 */
