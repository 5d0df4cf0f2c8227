package compid.sequences;

/**
 * Class for a component in a sequence that constitutes a gap.
 */
public class GapComponent extends Component
{
    /** Stored reference to single object instance */
    private static final GapComponent gapComponent = new GapComponent();
    /** Character for displaying the gap. */
    private final char symbol = '-';
    /** Name for a gap component */
    private final String name = "gap";

    
    // ----------------------------------------------------------------------
    // ----------------------------------------------------------------------
    // Basic methods in every Component subclass
    // ----------------------------------------------------------------------
    // ----------------------------------------------------------------------    
    
    /** 
     * isCompatible
     */
    public boolean isCompatible(Component otherComp)
    {   
        // Any non-null component is accepted. Component.areCompatible with a gap therefore depends
        // only on the other component's answer.
        if (otherComp == null)
            return false;
        // Gap is compatible with everything!
        return true;
    }
    
    
    /**
     * equals
     */
    public boolean equals(Object o)
    {
        // Equality is by exact class. Every GapComponent equals every other one, while a subclass
        // instance does not match.
        if (o.getClass() == this.getClass())
            return true;
        return false;
    }
    
    
    /**
     * equalsLoosely
     */
    public boolean equalsLoosely(Component otherComponent)
    {
        return equals(otherComponent);
    }
    
    
    /**
     * hashCode
     */
    public int hashCode() {
        // A constant hash keeps hashCode consistent with the class-based equals above.
        return 1;
    }
    
    
    /**
     * getName
     */
    public String getName() {
        return name;
    }
    
    
    /**
     * toString
     */
    public String toString() {
        // Prints the '-' symbol rather than the name.
        return "" + symbol;
    }
    
    
    
    // ----------------------------------------------------------------------
    // ----------------------------------------------------------------------
    // Factories
    // ----------------------------------------------------------------------
    // ----------------------------------------------------------------------
    
    
    /** createGapComponent - returns the shared gap instance
     */
    public static GapComponent createGapComponent()
    {
        return gapComponent;
    }

}
