/*
 * Declares an empty public class with no fields or methods.
 */
package world.romas.easycalc;

public class DataBindingInfo {
}
