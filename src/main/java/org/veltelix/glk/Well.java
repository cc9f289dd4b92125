/*
 * Models one well of a plate laid out as 8 rows (A to H) by 12 columns, persisted through
 * Hibernate with property access on the getters. The static converters move between three well
 * addresses: zero-based row and column, a linear index of 12 times row plus column, and a name
 * such as B03. They feed the constructors, so a Well can be built from any of the three forms.
 * getIndex, getName and compareTo derive their values from the stored row and column. Equality and
 * hashing use row, column and plate, while ordering uses only the index.
 */
package org.veltelix.glk;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Type;
import org.veltelix.jillion.core.util.ObjectsUtil;

/**
 * Plate Well
 * 
 */

@Entity
@Table(name = "Well")
public class Well implements Comparable<Well>{
    
    /**
     * Row-major index: B03 is row 1, column 2, giving 12*1+2 = 14. Any negative coordinate gives
     * -1 instead.
     */
    public static int indexForCoordinates (int row, int col){
        if (row < 0 || col < 0)
            return -1;
        return 12 * row + col;
    }
    
    /**
     * Inverse of indexForCoordinates by division and remainder: 14 gives row 14/12 = 1 and column
     * 14%12 = 2. A negative input is not checked.
     */
    public static int[] getCoordinatesForIndex(int index){
        int row = index / 12;
        int col = index % 12;
        return new int[]{row,col};
    }
    
    /**
     * A name that fails parsing yields coordinates -1,-1, which indexForCoordinates turns into -1.
     */
    public static int indexForName (String name){
        int[] coord = Well.getCoordinatesForName(name);
        return Well.indexForCoordinates(coord[0], coord[1]);
    }
    
    public static int[] getCoordinatesForName(String name){
        // Returned for any name that is not a capital A to H followed by exactly two digits, and
        // for a column number above 12.
        int[] error = {-1,-1};
        if (! name.matches("[A-H]\\d{2}")){
            return error;
        }
        try {
            String row = name.substring(0,1);
            String col = name.substring(1);
            
            
            // Subtracting 65, the code of 'A', maps A..H to rows 0..7. The column text is
            // one-based, so "03" becomes 2, and "00" passes the regex and yields column -1.
            int rowIndex = row.charAt(0)-65;
            int colIndex = Integer.parseInt(col)-1;
            if (colIndex >= 12)
                return error;
            return new int[]{rowIndex,colIndex};
            
        } catch (Exception e){
            return error;
        }
    }
    
    public static String getNameForCoordinates (int row, int col){
        // Formats the row as a letter counted from 'A' and the column one-based with two digits,
        // so row 1, column 2 gives "B03".
        return String.format("%s%02d", (char) (65 + row), col + 1);
    }

    public static String getNameForIndex (int index){
        int[] coords = Well.getCoordinatesForIndex(index);
        return Well.getNameForCoordinates(coords[0], coords[1]);
    }

    
	private EUID id;
    private Plate plate;
	private int row;
	private int column;
	private CloningSystem cloningSystem;
    private String externalID;

    public Well(){
		super();
	}
	
	public Well(int row, int column) {
		this();
		this.row = row;
		this.column = column;
	}
    
    
    /**
     * Splits the index into row and column through the protected array constructor, since a this()
     * call must be the first statement.
     */
    public Well (int index){
        this(getCoordinatesForIndex(index));
    }
    
    protected Well(int[] coordinates){
        this(coordinates[0],coordinates[1]);
    }


	public Well(int row, int column, CloningSystem cs) {
		this(row,column);
		cloningSystem = cs;
	}
    
    /**
     * An unparseable name leaves the well at row -1, column -1.
     */
    public Well(String wellName){
        this(getCoordinatesForName(wellName));
    }

	@Id
	@Type(type = "org.veltelix.glk.hibernate.EUIDUserType")
	@GeneratedValue(generator = "EUID")
	@GenericGenerator(name = "EUID", strategy = "org.veltelix.glk.hibernate.EUIDGenerator")
	@Column(name = "id", unique = true, nullable = false, insertable = true, updatable = false)
	public EUID getId() {
		return this.id;
	}

	public void setId(EUID id) {
		this.id = id;
	}

	/**
	 * Lazily loaded owning plate. The PERSIST cascade means that persisting a well also persists a
	 * new plate.
	 */
	@ManyToOne(cascade = { CascadeType.PERSIST },fetch=FetchType.LAZY)
	@JoinColumn(name = "Plate_id", unique = false, nullable = true, insertable = true, updatable = true)
	public Plate getPlate() {
		return this.plate;
	}

	public void setPlate(Plate plate) {
		this.plate = plate;
	}

	@Column(name = "row", unique = false, nullable = false, insertable = true, updatable = true)
	public int getRow() {
		return this.row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	@Column(name = "col", unique = false, nullable = false, insertable = true, updatable = true)
	public int getColumn() {
		return this.column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	
	
	/**
	 * Cascades both JPA persist and Hibernate save-update, so saving or updating a well also saves
	 * its cloning system.
	 */
	@ManyToOne(cascade = {  CascadeType.PERSIST},fetch=FetchType.LAZY)
	@JoinColumn(name = "CloningSystem_id", unique = false, nullable = true, insertable = true, updatable = true)
	@Cascade(value={org.hibernate.annotations.CascadeType.SAVE_UPDATE})
	public CloningSystem getCloningSystem() {
		return this.cloningSystem;
	}

	public void setCloningSystem(CloningSystem cloningSystem) {
		this.cloningSystem = cloningSystem;
	}

	
    @Column(name = "external_id", unique = false, nullable = true, insertable = true, updatable = true)
    public String getExternalID() {
        return this.externalID;
    }

    public void setExternalID(String externalID){
        this.externalID = externalID;
    }


	/**
	 * A well counts as empty when no cloning system is set; the plate and external ID play no
	 * part.
	 */
	@Transient
	public boolean isEmpty() {
		return (this.getCloningSystem() == null);
	}
	
	@Transient
	public String translate(){
        return getName();
		
	}

    @Transient
    public int getIndex() {
        return Well.indexForCoordinates(this.getRow(), this.getColumn());
    }

    @Transient
    public String getName(){
        // Uses the same formatting as getNameForCoordinates, applied to this well's row and
        // column.
        return String.format("%s%02d", (char) (65 + this.getRow()), this.getColumn() + 1);
    }

	
	/**
	 * Combines the same three properties that equals compares, so equal wells hash alike. Reading
	 * the plate's hashCode may load the lazy plate.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.getColumn();
		result = prime * result
				+ ((this.getPlate() == null) ? 0 : this.getPlate().hashCode());
		result = prime * result + this.getRow();
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Well))
			return false;
		Well other = (Well) obj;
		
		return ObjectsUtil.nullSafeEquals(this.getColumn(), other.getColumn())
									&&
				ObjectsUtil.nullSafeEquals(this.getPlate(), other.getPlate())
									&&
				ObjectsUtil.nullSafeEquals(this.getRow(), other.getRow());
		
	}
    
    @Override
    public String toString(){
        // Without a plate only the well name is printed. Otherwise the plate name and well name
        // are joined by "::", as in P1::B03.
        if (this.getPlate() == null)
            return this.getName();
        return this.getPlate().getName() + "::" + this.getName();
    }

    /**
     * Builds the JSON by hand. The name is quoted, the plate and cloning system ids are appended
     * unquoted, and a missing cloning system becomes a JSON null. A plate must be set, because its
     * id is read unconditionally.
     */
    public String toJSON(){
        StringBuilder json = new StringBuilder();
        json.append("{ ");
        json.append("\"name\": ").append('"').append(getName()).append("\", ");
        json.append("\"plate\": ").append(getPlate().getId()).append(", ");
        json.append("\"clonesys\": ").append(getCloningSystem() == null ? "null" : getCloningSystem().getId()).append(", ");
        json.append("\"row\": ").append(getRow()).append(", ");
        json.append("\"col\": ").append(getColumn());
        json.append(" }");
        return json.toString();
    }

    /**
     * Orders by index alone, so wells at the same position on different plates compare as 0 even
     * though equals returns false for them.
     */
    @Override
    public int compareTo(Well o) {
        return Integer.valueOf(getIndex()).compareTo(o.getIndex());
    }

	
}
