/*
 * Persistent record of a typed span, holding a 5' and a 3' coordinate on a sequence together with
 * a date. It is mapped to the feature table through annotations on its getters, so the persistence
 * layer reads and writes fields through the getters and setters. Identity, equality and hashing
 * all depend on the database id alone. The id is generated by the database on insert, and the
 * constructors without one start it at 0.
 */
package org.veltelix.glk;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.veltelix.jillion.core.util.ObjectsUtil;
import org.joda.time.DateTimeUtils;

@Entity
@Table(name="feature")
public class Feature
{
    /**
     * Stored by constant name, so renaming a constant changes what is written and breaks reading
     * rows saved under the old name, while reordering constants has no effect.
     */
    public static enum Type
    {
        CLB, CLN, CLR, CLV, CLZ;
    }
    private long id;
    private GlkSequence sequence;
    private Type type;
    private int end5;
    private int end3;
    private Date date;
    /**
     * The no-argument constructor is needed so the persistence layer can create an empty instance
     * before filling it through the setters.
     */
    protected Feature()
    {
    }
    public Feature(Type type, int end5, int end3, GlkSequence sequence)
    {
        // Starting at id 0 leaves the real id to be assigned by the identity column when the row
        // is inserted.
        this(0L, type, end5, end3, sequence);
    }
    protected Feature(long id, Type type, int end5, int end3, GlkSequence sequence)
    {
        // Takes the date from Joda's DateTimeUtils clock rather than System directly, so code that
        // fixes that clock also fixes the date given here.
        this(id, type, end5, end3, sequence, new Date(DateTimeUtils.currentTimeMillis()));
        this.id = id;
        this.sequence = sequence;
        this.type = type;
        this.end5 = end5;
        this.end3 = end3;
    }
    public Feature(long id, Type type, int end5, int end3, GlkSequence sequence, Date date)
    {
        this();
        this.id = id;
        this.sequence = sequence;
        this.type = type;
        this.end5 = end5;
        this.end3 = end3;
        this.date = date;
    }
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by xoring its upper and lower halves. For example, id
        // 4294967297 has both halves equal to 1, so they cancel to 0 and the hash is 31 * 1 + 0 =
        // 31.
        result = prime * result + (int) (this.getId() ^ (this.getId() >>> 32));
        return result;
    }
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof Feature))
            return false;
        Feature other = (Feature) obj;
        // Compares the ids only, boxed as Long. Two features still at id 0 before insert are
        // therefore equal, and so are distinct objects loaded for the same row.
        return ObjectsUtil.nullSafeEquals(this.getId(), other.getId());
    }

    /**
     * @return the id
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "feat_id", unique = true, nullable = false, insertable = true, updatable = false)
    public long getId()
    {
        // The id column is marked not updatable, so once a row exists, later setId calls are not
        // written back by updates.
        return this.id;
    }
    /**
     * @param id the id to set
     */
    public void setId(long id)
    {
        this.id = id;
    }
    /**
     * @return the sequence
     */
    @ManyToOne
    @JoinColumn(name="seq_name", referencedColumnName="seq_name")
    public GlkSequence getSequence()
    {
        // Joins on the sequence's seq_name column rather than on a numeric key.
        return this.sequence;
    }
    /**
     * @param sequence the sequence to set
     */
    public void setSequence(GlkSequence sequence)
    {
        this.sequence = sequence;
    }
    /**
     * @return the type
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "feat_type", unique = false, nullable = false, insertable = true, updatable = false)
    public Type getType()
    {
        // The type column is not updatable, so changing the type on a saved feature is not written
        // back, whereas end5, end3 and date are.
        return this.type;
    }
    /**
     * @param type the type to set
     */
    public void setType(Type type)
    {
        this.type = type;
    }
    /**
     * @return the end5
     */
    @Column(name = "end5", unique = false, nullable = false, insertable = true, updatable = true)
    public int getEnd5()
    {
        return this.end5;
    }
    /**
     * @param end5 the end5 to set
     */
    public void setEnd5(int end5)
    {
        this.end5 = end5;
    }
    /**
     * @return the end3
     */
    @Column(name = "end3", unique = false, nullable = false, insertable = true, updatable = true)
    public int getEnd3()
    {
        return this.end3;
    }
    /**
     * @param end3 the end3 to set
     */
    public void setEnd3(int end3)
    {
        this.end3 = end3;
    }
    /**
     * @return the date
     */
    @Column(name = "date", unique = false, nullable = false, insertable = true, updatable = true)
    public Date getDate()
    {
        return this.date;
    }
    /**
     * @param date the date to set
     */
    public void setDate(Date date)
    {
        this.date = date;
    }
    @Override
    public String toString()
    {
        StringBuilder result = new StringBuilder();
            // Calls toString on the type, so it needs a non-null type. Type CLB with ends 10 and
            // 250 renders as CLB : [10 , 250].
            result.append(this.getType().toString());
            result.append(" : [");
            result.append(this.getEnd5());
            result.append(" , ");
            result.append(this.getEnd3());
            result.append("]");
        return result.toString();
    }
}
