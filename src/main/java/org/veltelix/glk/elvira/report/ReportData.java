package org.veltelix.glk.elvira.report;

/**
 * <code>ReportData</code> contains a data value that is a component
 * in a row of a Report.
 *
 *
 */
public class ReportData {
    /*
     * TODO: Make <VT> versions of this so we don't have to cast and
     * can more easily check for compatabilities for datatypes and
     * operations on data as well as remove casting
     */
	private DataType type;
	/**
	 * Not checked against type: the factory methods store a String even when the type is DATE.
	 */
	private Object data;

	/**
	 * Construct a <code>ReportData</code> for
	 * a given value and type initially set to {@link DataType#STRING}.
	 * @param data a String value for this report.
	 * @return a new <code>ReportData</code> with the given values.
	 */
	public static ReportData buildReportData(String data){
		return new ReportData(DataType.STRING,data);
	}
    /**
     * Construct a <code>ReportData</code> for
     * a given value. The default type used
     * will be {@link DataType#DATE}
     * @param data a String value for this report.
     * @return a new <code>ReportData</code> with the given values.
     */
    public static ReportData buildDateRowData(String data){
        return new ReportData(DataType.DATE,data);
    }
    /**
     * Chooses only the type tag; a date value is still stored as the unparsed String.
     */
    public static ReportData buildReportData(String data, boolean isADateValue){
        if(isADateValue){
            return buildDateRowData(data);
        }
        return buildReportData(data);
    }

	/**
	 * Construct a <code>ReportData</code> with the given
	 * data and type.
	 * @param type the DataType of this data.
	 * @param data the actual data.
	 */
	public ReportData(DataType type, Object data){
		// Neither argument is validated, so type and data may disagree, and either may be null.
		this.type=type;
		this.data=data;
	}


	/**
	 * Get the DataType of this
	 * ReportData.
	 * @return the type a {@link DataType} representing
	 * the type of this data.
	 */
	public DataType getType() {
		return type;
	}

	/**
	 * Get the actual stored data.
	 * @return the data as a Java Object
	 */
	public Object getData() {
		return data;
	}



}
