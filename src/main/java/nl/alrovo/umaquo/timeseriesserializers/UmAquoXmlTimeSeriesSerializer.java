/*
 * An empty class with no members, fields or behaviour.
 */
package nl.alrovo.umaquo.timeseriesserializers;

public class UmAquoXmlTimeSeriesSerializer
{
}
