package compid.sequences;

/**
 * A component of a sequence. Sequence is composed of a set of Components.
 */

public abstract class Component
{
    /** Creates a new instance of Component */
    protected Component() {
    }


    // ----------------------------------------------------------------------
    // ----------------------------------------------------------------------
    // Basic methods in every Component subclass
    // ----------------------------------------------------------------------
    // ----------------------------------------------------------------------
    
    /**
     * isCompatible - Test if the component is compatible with another component.
     * Two components are compatible with each other if one can have scores
     * for comparing the other to itself.
     *
     * Note! Compatibility must be symmetric: if cA.isCompatible(cB) == true,
     * then cB.isCompatible(cA) == true. It is best to define a common interface
     * for all compatible components and use types to differentiate the different
     * component classes.
     */
    public abstract boolean isCompatible(Component otherComp);


    /**
     * equals - A strict test for the equality of two components. This test
     * should require that the components are completely equal on every level.
     * (More strict than equalsLoosely.)
     */
    public abstract boolean equals(Object o);


    /**
     * equalsLoosely - A looser test for the equality of two components. Two
     * components that are equal on most important inner structures will be 
     * equal loosely even though they differ by some details. One rule for
     * equality should be satisfied:
     *
     * 1. two components cA and cB are  equal(els) => cA and cB are "the same"
     * 2. two components cA and cB are !equal(els) =/=> cA and cB are "different"
     *
     * (equalsLoosely == true => equals == true, is wrong statement)
     * (equals == false => equalsLoosely == false, is wrong statement)
     * (equals == true => equalsLoosely == true, is correct statement)
     */
    public abstract boolean equalsLoosely(Component otherComponent);


    /**
     * hashCode - hash code of a component
     */
    public abstract int hashCode();


    /** Create a name for the component.
     */
    public String getName() {
        // Default name for subclasses that do not override it. toString returns whatever this
        // gives.
        return "unknown";
    }


    // ----------------------------------------------------------------------
    // ----------------------------------------------------------------------
    // Statics
    // ----------------------------------------------------------------------
    // ----------------------------------------------------------------------
    
    /**
     * areCompatible - true if both components are compatible with each other
     */
    public static boolean areCompatible(Component a, Component b)
    {
        // Both directions are asked because symmetry of isCompatible is only a contract on
        // subclasses. If either side says no, the result is false.
        if (a.isCompatible(b) && b.isCompatible(a)) {
            return true;
        }
        return false;
    }
    
    
    // ----------------------------------------------------------------------
    // ----------------------------------------------------------------------
    // Interface
    // ----------------------------------------------------------------------
    // ----------------------------------------------------------------------
    
    
    /**
     * toString : Prints a human readable String
     */

    public String toString() {
        // Output follows getName, so a subclass that only overrides getName also changes how it
        // prints.
        return getName();
    }
    
}
