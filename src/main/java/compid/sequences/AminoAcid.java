package compid.sequences;

import java.util.HashMap;

/**
 * Represents a basic amino acid by a single character (in the sense of 'symbol'). In addition,
 * some amino-acids are handled especially:<br/><br/> - B represents aspartate or asparagine<br/>
 * - Z represents glutamate or glutamine<br/> - X represents any amino acid ( = "Xxx")<br/>
 * - U represents 'selenocysteine'<br/>
 * - O ('Pyrrolysine') is not implemented!<br/>
 */
public final class AminoAcid extends Component {
	// Representation
	private final char symbol;			// 'AminoAcid' symbol
	private final String name;			// Name for this amino acid
	private final boolean isAmbiguous;	// Whether the symbol stands for one of several amino acids

	// For convenience... :)
	public static final String symbolsOrdered = "ACDEFGHIKLMNPQRSTVWYUBZX";
	private static final AminoSequence aminoAcidsOrdered;
	/**
	 * Declared before the static block, so it exists when the block fills it. A capacity of 25
	 * with load factor 1 holds all 24 symbols without a rehash.
	 */
	private static final HashMap<Character,AminoAcid> aminoMap = new HashMap<>(25,1f);
	static {
		// Instances are created only here, one per symbol, so identity equality in equals matches
		// equality of symbols.
		AminoAcid aa = new AminoAcid('A',"alanine",false);
		aminoMap.put(aa.symbol, aa);
		aa = new AminoAcid('C',"cystine",false);
		aminoMap.put(aa.symbol, aa);
		aa = new AminoAcid('D',"aspartate",false);
		aminoMap.put(aa.symbol, aa);
		aa = new AminoAcid('E',"glutamate",false);
		aminoMap.put(aa.symbol, aa);
		aa = new AminoAcid('F',"phenylalanine",false);
		aminoMap.put(aa.symbol, aa);
		aa = new AminoAcid('G',"glycine",false);
		aminoMap.put(aa.symbol, aa);
		aa = new AminoAcid('H',"histidine",false);
		aminoMap.put(aa.symbol, aa);
		aa = new AminoAcid('I',"isoleucine",false);
		aminoMap.put(aa.symbol, aa);
		aa = new AminoAcid('K',"lysine",false);
		aminoMap.put(aa.symbol, aa);
		aa = new AminoAcid('L',"leucine",false);
		aminoMap.put(aa.symbol, aa);
		aa = new AminoAcid('M',"methionine",false);
		aminoMap.put(aa.symbol, aa);
		aa = new AminoAcid('N',"asparagine",false);
		aminoMap.put(aa.symbol, aa);
		aa = new AminoAcid('P',"proline",false);
		aminoMap.put(aa.symbol, aa);
		aa = new AminoAcid('Q',"glutamine",false);
		aminoMap.put(aa.symbol, aa);
		aa = new AminoAcid('R',"arginine",false);
		aminoMap.put(aa.symbol, aa);
		aa = new AminoAcid('S',"serine",false);
		aminoMap.put(aa.symbol, aa);
		aa = new AminoAcid('T',"threonine",false);
		aminoMap.put(aa.symbol, aa);
		aa = new AminoAcid('V',"valine",false);
		aminoMap.put(aa.symbol, aa);
		aa = new AminoAcid('W',"tryptophan",false);
		aminoMap.put(aa.symbol, aa);
		aa = new AminoAcid('Y',"tyrosine",false);
		aminoMap.put(aa.symbol, aa);
		aa = new AminoAcid('U',"selenocysteine",false);
		aminoMap.put(aa.symbol, aa);
		aa = new AminoAcid('B',"aspartate or asparagine",true);
		aminoMap.put(aa.symbol, aa);
		aa = new AminoAcid('Z',"glutamate or glutamine",true);
		aminoMap.put(aa.symbol, aa);
		aa = new AminoAcid('X',"any",true);
		aminoMap.put(aa.symbol, aa);

		// Built after the map is filled, since produceAminoAcid reads it. This order fixes the
		// indices that SIMPLE uses.
		AminoAcid[] aminosInOrder = new AminoAcid[symbolsOrdered.length()];
		for(int i=0; i<aminosInOrder.length; i++) {
			aminosInOrder[i] = AminoAcid.produceAminoAcid(symbolsOrdered.charAt(i));
		}
		aminoAcidsOrdered = new AminoSequence(aminosInOrder, false);
	}


 /**
	* Predefined similarity matrices for amino acids
	*/
	public enum AminoSMType {
		SIMPLE {
			private SimilarityMatrix matrix = null;

			// Synchronized so that the lazy matrix is built only once.
			@Override public synchronized SimilarityMatrix getMatrix() {
				if(matrix==null) {
					// Indexes follow 'symbolsOrdered': 2=D, 3=E, 11=N, 13=Q, 21=B, 22=Z, 23=X
					double[][] sm = new double[24][24];
					for(int i=0; i<24; i++) {
						for(int j=0; j<24; j++) {
							// The matrix is symmetric. For example, B (21) against D (2) scores
							// 1.0, while B against E (3) scores -1.0.
							if(i==j) sm[i][j] = 1.0;
							else if(i==23 || j==23) sm[i][j] = 1.0;	// X matches anything
							else if(i==22 && (j==3 || j==13)) sm[i][j] = 1.0;
							else if(j==22 && (i==3 || i==13)) sm[i][j] = 1.0;
							else if(i==21 && (j==2 || j==11)) sm[i][j] = 1.0;
							else if(j==21 && (i==2 || i==11)) sm[i][j] = 1.0;
							else sm[i][j] = -1.0;
						}
					}
					// If construction throws, the matrix stays null and the next call tries again.
					try {
						matrix = new SimilarityMatrix(AminoAcid.aminoAcidsOrdered, sm, -1.0);
					} catch(Exception ex) {
						// The matrix stays null
					}
				}
				return matrix;
			}
		};

		public abstract SimilarityMatrix getMatrix();
	}


/* METHODS */

 /**
	* Creates an 'AminoAcid'
	* @InParam symbol The character representing the aminoacid.
	* @InParam name The name of the aminoacid
	* @InParam isAmbiguous Whether the symbol stands for one of several aminoacids
	*/
	private AminoAcid(char symbol, String name, boolean isAmbiguous) {
		this.symbol = symbol;
		this.name = name;
		this.isAmbiguous = isAmbiguous;
	}

	public char getSymbol() { return symbol; }

	@Override public String getName() { return name; }

 /**
	* Returns the 'AminoAcid' for a symbol
	* @InParam symbol The character representing the aminoacid.
	* @OutParam If 'symbol' represents an aminoacid, an object being 'AminoAcid'  is returned, else
	* a null-pointer is returned
	*/
	public static final AminoAcid produceAminoAcid(char symbol) {
		return aminoMap.get(symbol);
	}


 /**
	* Returns whether this amino acid represents exactly one amino acid or it is a wildcard/one-of-
	* several
	* @OutParam 'true' if it is a wildcard, 'false' iff this amino acid represents one amino acid.
	*/
	public final boolean isAmbiguous() { return isAmbiguous; }


 /**
	* Returns whether another object is exactly the same object as this acid
	* @InParam other The object to be compared with this object
	* @OutParam If the object is identical to this object, 'true' is returned. 'False' does not say
	* anything about loose equality!
	*/
	@Override public boolean equals(Object other) {
		if(other==null || other.getClass()!=getClass()) return false;
		// Identity only, which suffices because each symbol has exactly one instance.
		if(other!=this) return false;
		return true;
	}


 /**
	* Returns whether the amino acids are equal. Applying special rules if either aminoacid is 'X'
	* (Xxx,any) or 'B' (aspartic acid or asparagine) or 'Z' (glutamate or glutamine).
	* @InParam other The object to be compared with this object
	* @OutParam If
	* <ul>
	*	<li> the objects are equal, 'true' is returned
	*	<li> one of the aminoacids is 'X', 'true' is returned
	*	<li> one of the aminoacids is 'B' and the other is 'D' or 'N', 'true' is returned
	*	<li> one of the aminoacids is 'Z' and the other is 'E' or 'Q', 'true' is returned
	*	<li> Else 'false' is returned
	* </ul>
	*/
	@Override public boolean equalsLoosely(Component other) {
		// The rules are checked with either side as the wildcard, so the relation is symmetric. X
		// matches every acid, including B and Z, but B and Z do not match each other.
		if(other==null || other.getClass()!=getClass()) return false;
		if(other==this || other.equals(this)) return true;
		AminoAcid othAa = (AminoAcid)other;
		if(othAa.symbol=='X' || symbol=='X')
			return true;
		if(othAa.symbol=='B' && (symbol=='N' || symbol=='D'))
			return true;
		if(othAa.symbol=='Z' && (symbol=='E' || symbol=='Q'))
			return true;
		if(symbol=='B' && (othAa.symbol=='N' || othAa.symbol=='D'))
			return true;
		if(symbol=='Z' && (othAa.symbol=='E' || othAa.symbol=='Q'))
			return true;
		return false;
	}


 /**
	* The hash is the character code of the symbol
	*/
	@Override public int hashCode() {
		// Consistent with equals, since each symbol has a single instance.
		return (int)symbol;
	}


	@Override public boolean isCompatible(Component other) {
		if(other==null || other.getClass()!=getClass()) return false;
		return true;
	}


	@Override public String toString() { return ""+getSymbol(); }


/* STATIC */
 /**
	* Returns a static AminoSequence-object containing all defined aminoacids in the order of
	* 'symbolsOrdered'.
	* @OutParam An 'AminoSequence'-object representing all implemented amino acids per object.
	*/
	public static final AminoSequence getAllAminoAcids() { return aminoAcidsOrdered; }


 /**
	* Checks whether a character describes a single amino acid symbol. This is equal to checking
	* whether the method 'produceAminoAcid' returns a non-null value. Representations such as '*' or
	* '-' denoting gap symbols are not counted as amino acid symbols here.
 	* @InParam c The character that should be checked
	* @OutParam 'true' if the character represent an amino acid, 'false' else
	*/
	public static boolean isAminoAcidSymbol(char c) {
		// The keys are uppercase, so lowercase letters return false here, although the
		// AminoSequence string constructor accepts them.
		if(aminoMap.containsKey(c)) return true;
		return false;
	}


 /**
	* Retrieve a predefined 'SimilarityMatrix' for amino acid use.
	* @InParam type The type of the matrix that one might want to use
	* @OutParam The matching 'SimilarityMatrix'
	*/
	public static SimilarityMatrix getSimilarityMatrix(AminoSMType type) {
		return AminoSMType.SIMPLE.getMatrix();
	}
}
