/*
 * Declares an empty public class with no fields or methods.
 */
package nl.alrovo.umaquo.timeseriesparsers;

public class UmAquoXmlTimeSeriesParser
{
}
