// Replacement for the maker's separate library, which can't be had here: only the members this project calls.
package org.veltelix.jillion.assembly.tasm;

/** The attributes of a tasm contig record, in the order they are written, with their tasm keys. */
public enum TasmContigAttribute {
    UNGAPPED_CONSENSUS("sequence"),
    GAPPED_CONSENSUS("lsequence"),
    ASMBL_ID("asmbl_id"),
    COM_NAME("com_name"),
    METHOD("method"),
    AVG_COVERAGE("redundancy"),
    NUMBER_OF_READS("seq#"),
    EDIT_PERSON("ed_pn"),
    EDIT_DATE("ed_date"),
    COMMENT("comment"),
    CA_CONTIG_ID("ca_contig_id"),
    BAC_ID("bac_id");

    private final String key;

    TasmContigAttribute(String key) {
        this.key = key;
    }

    /** The key written in the tasm file. */
    String getKey() {
        return key;
    }
}
