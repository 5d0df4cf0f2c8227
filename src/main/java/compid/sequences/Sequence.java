package compid.sequences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import net.aavalla.utils.general.Randomizer;

/**
 * Sequence representation of a sequence of components, i.e. a linear order
 * of Components.
 */

public abstract class Sequence
implements Iterable, Cloneable
{
    
    /** The array of components in this sequence */
    private Component[] sequence = null;
    /** Used hash code */
    private int preCalcHash;
    
    /** Creates a new instance of Sequence */
    protected Sequence()
    {
    }
    
    
    /** Initialize already created object (or sub-object)
     */
    protected final void initializeSequence(Component[] seqArray)
    throws Exception
    {
            // A sequence is filled only once, because the hash computed below depends on the
            // contents staying fixed.
            if (sequence != null) {
                throw new Exception("Object already initialized!");
            }
            {
                // Every component is checked before anything is stored, so a rejected array leaves
                // the object uninitialized.
                for (int i=0; i<seqArray.length; i++ ) {
                    if (!isCompatible(seqArray[i])) {
                        throw new Exception("Not compatible");
                    }
                }
            }
            this.sequence = new Component[seqArray.length];
            // The array is copied, so later changes to the caller's array do not reach this
            // sequence or its cached hash.
            System.arraycopy(seqArray, 0, this.sequence, 0, seqArray.length);
            preCalcHash = preCalculateHashCode();
    }
    
    
    /** Initialize already created object (or sub-object). This method
     * does not test the given contents produce compatibility with this class.
     * USE THIS WITH CAUTION.
     */
    protected final void initializeSequenceUnsafe(Component[] seqArray)
    {
            // This keeps the given array itself, not a copy. The caller must not change it
            // afterward, because the hash is computed only once here.
            this.sequence = seqArray;
            preCalcHash = preCalculateHashCode();
    }
    
    
    /**
     * Get the contents of this Sequence in an array.
     */
    public final Component[] getAsArray() {
        // Returns a copy, so callers cannot alter the contents.
        Component[] result = new Component[sequence.length];
        System.arraycopy(sequence, 0, result, 0, sequence.length);
        return result;
    }
    
    
    /** Get component at position */
    public final Component getComponentAt(int index)
    {
        return sequence[index];
    }
    
    
    /** Test whatever this sequence contains all the components from another sequence
     * object. For simplicity, the other Sequence must be from this class.
     *
     * ! This method is quite slow but simple. Use this with small objects.
     */
    public final boolean containsAllComponentsOf (Sequence seq)
    {
        // Membership goes through the components' hashCode and equals. Duplicates are harmless,
        // and an empty argument gives true.
        HashSet<Component> set = new HashSet<Component>(sequence.length, 1.0f);
        for (int i=0; i<sequence.length; i++) {
            set.add(sequence[i]);
        }
        for (int i=0; i<seq.getLength(); i++) {
            if (set.contains(seq.sequence[i]) == false) {
                return false;
            }
        }
        return true;
    }
    
    
    /** Test whatever this sequence contains a component equal (equals(sc)) 
     * some component in this sequence.
     */
    public final boolean containsComponent(Component sc)
    {
        for (int i=0; i<sequence.length; i++) {
            if (sequence[i].equals(sc))
                return true;
        }
        return false;
    }
    
    
    /**
     * Get the length of this sequence
     */
    public final int getLength() {
        return sequence.length;
    }
    
    
    /**
     * Clone this sequence but randomize components in the resulting
     * sequence object.
     */
    public Sequence componentsInRandomOrder() {
        
        ArrayList<Component> list = new ArrayList<Component>();
        ListIterator<Component> iter = iterator();
        while (iter.hasNext()) {
            list.add(iter.next());
        }
        
        Component newSeqArray[] = new Component[list.size()];
        int newLoc = 0;
        
        while(! list.isEmpty()) {
            // Each pass takes one random remaining component, so every component is placed exactly
            // once.
            int rand = Randomizer.nextInt(list.size());
            newSeqArray[newLoc++] = list.get(rand);
            list.remove(rand);
        }
        
        Sequence resultSequence = null;
        try {
            // clone copies fields shallowly. A new array is assigned below, so the original
            // sequence keeps its order.
            resultSequence = (Sequence)this.clone();
        } catch (final CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        
        resultSequence.sequence = newSeqArray;
        // The hash depends on order, so it must be recomputed for the new array.
        resultSequence.preCalcHash = resultSequence.preCalculateHashCode();
        return resultSequence;
    }
    
    
    /**
     * Clone this sequence but reverse the order of the components in the
     * resulting sequence object.
     */
    public Sequence componentsInReversedOrder() {
        int seqLength = sequence.length;
        Component newSeqArray[] = new Component[seqLength];
        
        for (int i=0; i<seqLength; i++) {
            newSeqArray[i] = sequence[seqLength-1-i];
        }
        
        Sequence resultSequence = null;
        try {
            resultSequence = (Sequence)this.clone();
        } catch (final CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        
        resultSequence.sequence = newSeqArray;
        resultSequence.preCalcHash = resultSequence.preCalculateHashCode();
        return resultSequence;
    }
    
    
    /** 
     * Test whatever this sequence contains the loosely same order of
     * components as the other sequence. 
     */
    public boolean equalsLoosely(Sequence other)
    {
        if (other == null) {
            return false;
        }
        if (this.getLength() != other.getLength()) {
            return false;
        }
        for (int i=0; i<this.getLength(); i++) {
            if (this.sequence[i].equalsLoosely(other.sequence[i]) == false) {
                return false;
            }
        }
        return true;
    }
    
    
    /** Rudimentary equality test. */
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;
        // Classes must match exactly. Sequences of different subclasses are never equal, even with
        // the same components.
        if (this.getClass() != obj.getClass())
            return false;
        if (this.getLength() != ((Sequence)obj).getLength())
            return false;
        
        final Component[] other = ((Sequence)obj).getAsArray();
        for (int i=0;i<sequence.length;i++)
        {
            if (! sequence[i].equals(other[i]) )
                return false;
        }
        
        return true;
    }
    
    
    /** hashCode */
    public int hashCode()
    {
        return preCalcHash;
    }
    
    
    /** preCalculateHashCode */
    private int preCalculateHashCode()
    {
        // The hash is order-sensitive. For two gap components (hash 1 each), 5 becomes 37*5+1 =
        // 186, then 37*186+1 = 6883. Null entries add 0.
        int hash = 5;
        for (int i=0;i<sequence.length;i++)
        {
            hash = 37 * hash + (sequence[i] == null ? 0 : sequence[i].hashCode());
        }
        return hash;
    }
    
    
    /** toString */
    public String toString() {
        StringBuilder buf = new StringBuilder();
        for(int i=0;i<sequence.length;i++) {
            buf.append(sequence[i].toString());
        }
        return buf.toString();
    }
    
    
    
    // ----------------------------------------------------------------------
    // ----------------------------------------------------------------------
    // Iterator methods
    // ----------------------------------------------------------------------
    // ----------------------------------------------------------------------
    
    
    
    /**
     * SequenceIterator - read-only list iterator over the components
     */
    final class SequenceIterator<SequenceComponent>
    implements ListIterator<SequenceComponent>
    {
        
        /** Pointer to a current element */
        int current = 0;
        
        
        /** hasNext */
        public boolean hasNext() {
            // current is the index of the next element, read from the live array.
            if (current < sequence.length)
                return true;
            return false;
        }
        
        /** next */
        public SequenceComponent next() throws NoSuchElementException
        {
            if (hasNext()) {
                return (SequenceComponent)sequence[current++];
            }
            throw new NoSuchElementException();
        }
        
        /** hasPrevious */
        public boolean hasPrevious() {
            if (current > 0)
                return true;
            return false;
        }
        
        /** previous */
        public SequenceComponent previous() throws NoSuchElementException
        {
            if (hasPrevious()) {
                // The index is decremented before the read, so next() followed by previous()
                // returns the same component.
                return (SequenceComponent)sequence[--current];
            }
            throw new NoSuchElementException();
        }
        
        /** nextIndex */
        public int nextIndex() {
            return current;
        }
        
        /** previousIndex */
        public int previousIndex() {
            return current-1;
        }
        
        /** set */
        public void set(SequenceComponent component) {
            // The iterator is read-only. Changing contents through it would leave the cached hash
            // stale.
            throw new UnsupportedOperationException("Not supported ever.");
        }
        
        /** add */
        public void add(SequenceComponent component) {
            throw new UnsupportedOperationException("Not supported ever.");
        }
        
        /** remove */
        public void remove() {
            throw new UnsupportedOperationException("Not supported ever.");
        }
    }
    
    
    /** iterator */
    public ListIterator<Component> iterator() {
        // Each call starts a new iterator at position 0.
        return this.new SequenceIterator<Component>();
    }
    
    
    
    // ----------------------------------------------------------------------
    // ----------------------------------------------------------------------
    // Interface, abstract methods of this class
    // ----------------------------------------------------------------------
    // ----------------------------------------------------------------------
    
    /** isCompatible - compatibility with another Sequence */
    public abstract boolean isCompatible(Sequence other);
    
    /** isCompatible - compatibility with a Component */ 
    public abstract boolean isCompatible(Component other);
    
    /** getCompatibleComponents - sequence may be non-compatible */
    public abstract Sequence getCompatibleComponents();
    
}
