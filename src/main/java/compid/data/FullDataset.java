/*
 * Buffers tuples in deduplicating sets before they are written to the database. Each add method
 * first adds the objects a tuple refers to. When a referenced object was already buffered, add
 * returns false, and the tuple's reference is swapped for the instance fetched from the set with
 * getKey, so equal tuples end up sharing one object. Adds cascade: a join adds its protein hit and
 * peptide hit, a protein hit adds its protein and dataset, a protein adds its sequence and
 * database info, a peptide hit adds its query and peptide, and a query adds its dataset. The
 * getters return the live sets, not copies.
 */
package compid.data;

import compid.data.tuples.DatasetInfo;
import compid.data.tuples.Peptide;
import compid.data.tuples.PeptideHit;
import compid.data.tuples.ProtDbInfo;
import compid.data.tuples.ProtHitPeptHitJoin;
import compid.data.tuples.ProtSeq;
import compid.data.tuples.Protein;
import compid.data.tuples.ProteinHit;
import compid.data.tuples.Query;

import net.aavalla.utils.general.RetrievalHashSet;

/**
 * This class is used to buffer the objects which are to be written to the db
 *
 */
public class FullDataset {

    private RetrievalHashSet<Protein> proteins = null;
    private RetrievalHashSet<ProteinHit> proteinHits = null;
    private RetrievalHashSet<Peptide> peptides = null;
    private RetrievalHashSet<PeptideHit> peptideHits = null;
    private RetrievalHashSet<ProtHitPeptHitJoin> protHitPeptHitJoins = null;
    private RetrievalHashSet<Query> queries = null;
    private RetrievalHashSet<DatasetInfo> dataSetInfos = null;
    private RetrievalHashSet<ProtSeq> protSequences = null;
    private RetrievalHashSet<ProtDbInfo> protDbs = null;

    public FullDataset() {

        proteins = new RetrievalHashSet<Protein>(128);
        proteinHits = new RetrievalHashSet<ProteinHit>(128);
        peptides = new RetrievalHashSet<Peptide>(256);
        peptideHits = new RetrievalHashSet<PeptideHit>(512);
        protHitPeptHitJoins = new RetrievalHashSet<ProtHitPeptHitJoin>(512);
        queries = new RetrievalHashSet<Query>(512);
        // The dataset-info set starts with capacity 1 and load factor 1.0.
        dataSetInfos = new RetrievalHashSet<DatasetInfo>(1, 1.0f);
        protSequences = new RetrievalHashSet<ProtSeq>();
        protDbs = new RetrievalHashSet<ProtDbInfo>(2);

    }

    public RetrievalHashSet<Protein> getProteins() {
        return proteins;
    }

    public RetrievalHashSet<ProteinHit> getProteinHits() {
        return proteinHits;
    }

    public RetrievalHashSet<Peptide> getPeptides() {
        return peptides;
    }

    public RetrievalHashSet<PeptideHit> getPeptideHits() {
        return peptideHits;
    }

    public RetrievalHashSet<ProtHitPeptHitJoin> getProtHitPeptHitJoins() {
        return protHitPeptHitJoins;
    }

    public RetrievalHashSet<DatasetInfo> getDataSetInfos() {
        return dataSetInfos;
    }

    public RetrievalHashSet<ProtSeq> getProtSequences() {
        return protSequences;
    }

    public RetrievalHashSet<ProtDbInfo> getProtDatabases() {
        return protDbs;
    }

    public RetrievalHashSet<Query> getQueries() {
        return queries;
    }


    public boolean addDataSetInfo(DatasetInfo dsInfo) {
        return dataSetInfos.add(dsInfo);
    }

    /**
     * The sequence and database info are added before the protein itself, so the protein already
     * points at the buffered instances when it is added. The result only tells whether the protein
     * itself was new.
     */
    public boolean addProtein(Protein prot) {
        ProtSeq seq = prot.getProtSeq();
        if (!addProteinSequence(seq)) {
            prot.setProtSeq(protSequences.getKey(seq));
        }
        ProtDbInfo pdb = prot.getProtDbInfo();
        if (!addProteinDB(pdb)) {
            prot.setProtDb(protDbs.getKey(pdb));
        }
        return proteins.add(prot);
    }

    /**
     * If an equal protein was buffered earlier, the hit is relinked to that protein. Its sequence
     * and database links then come from the earlier protein, not from the one passed in here.
     */
    public boolean addProteinHit(ProteinHit protHit) {
        Protein prot = protHit.getProtein();
        if (!addProtein(prot)) {
            protHit.setProtein(proteins.getKey(prot));
        }
        DatasetInfo dataset = protHit.getDataset();
        if (!addDataSetInfo(dataset)) {
            protHit.setDataset(dataSetInfos.getKey(dataset));
        }
        return proteinHits.add(protHit);
    }

    public boolean addPeptide(Peptide pep) {
        return peptides.add(pep);
    }

    /**
     * The query is added first, which in turn adds its dataset. The peptide is added next, with no
     * further references to resolve.
     */
    public boolean addPeptideHit(PeptideHit pepHit) {
        Query query = pepHit.getQuery();
        if (!addQuery(query)) {
            pepHit.setQuery(queries.getKey(query));
        }
        Peptide pep = pepHit.getPeptide();
        if (!addPeptide(pep)) {
            pepHit.setPeptide(peptides.getKey(pep));
        }
        return peptideHits.add(pepHit);
    }

    /**
     * Adding a join pulls in the whole graph below it. That means the protein hit, protein,
     * sequence, database info and dataset, plus the peptide hit, query and peptide. A caller can
     * therefore buffer a complete result by adding joins alone.
     */
    public boolean addProteinHitPeptideHitJoin(ProtHitPeptHitJoin pph) {
        ProteinHit protHit = pph.getProteinHit();
        if (!addProteinHit(protHit)) {
            pph.setProteinHit(proteinHits.getKey(protHit));
        }
        PeptideHit pepHit = pph.getPeptideHit();
        if (!addPeptideHit(pepHit)) {
            pph.setPeptideHit(peptideHits.getKey(pepHit));
        }
        return protHitPeptHitJoins.add(pph);
    }

    /**
     * A query shares the dataset set with protein hits. A dataset reached through either path
     * resolves to the same buffered instance.
     */
    public boolean addQuery(Query q) {
        DatasetInfo dsi = q.getDataSetInfo();
        if (!addDataSetInfo(dsi)) {
            q.setDataSetInfo(dataSetInfos.getKey(dsi));
        }
        return queries.add(q);
    }
    
    public boolean addProteinDB(ProtDbInfo protDb) {
        return protDbs.add(protDb);
    }

    public boolean addProteinSequence(ProtSeq protSeq) {
        return protSequences.add(protSeq);
    }


}
