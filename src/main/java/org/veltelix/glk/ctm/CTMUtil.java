/*
 * Static helpers for CTM task names. One pair of methods builds a name from a well's cloning
 * system and trim sequence attributes; another pair parses a name back into a CtmTaskStruct with a
 * regular expression; a query returns the assigned closure tasks. Built names and parsed names
 * share the trailing _<forward>F_<reverse>R coordinate suffix, which CtmTaskStruct also
 * regenerates as its taskName.
 */
package org.veltelix.glk.ctm;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.veltelix.glk.CloningSystem;
import org.veltelix.glk.EUID;
import org.veltelix.glk.SequenceDirection;
import org.veltelix.glk.TrimSequence;
import org.veltelix.glk.TrimSequenceAttributeType;
import org.veltelix.glk.Well;
import org.veltelix.glk.helpers.HelperUtil;

public final class CTMUtil {

	private CTMUtil(){
		//can not instantiate
	}
	
	/**
	 * Parsed form of a task description. taskName is rebuilt from the prefix and the coordinates,
	 * so text around the matched part, and leading zeros in a coordinate, do not survive.
	 */
	public static final class CtmTaskStruct{
		public final boolean isRedo;
		public final Well well;
		public final String plateName;
		public final EUID extentId;
		public final String taskName;
		public final int forwardCoordinate;
		public final int reverseCoordinate;
		public final String taskPrefix;

		public CtmTaskStruct(EUID extentId, String plateName, Well well,
				boolean redo, String taskPrefix, int f, int r) {
			isRedo = redo;
			this.well = well;
			this.extentId = extentId;
			this.plateName = plateName;
			this.taskPrefix = taskPrefix;
			forwardCoordinate = f;
			reverseCoordinate = r;
			taskName = String.format("%s_%dF_%dR", taskPrefix, f, r);
		}
		
		
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public int hashCode() {
			// The coordinates and prefix are not hashed or compared directly, but they are covered
			// through taskName, which is built from them; 1231 and 1237 are the values
			// Boolean.hashCode uses.
			final int prime = 31;
			int result = 1;
			result = prime * result + ((extentId == null) ? 0 : extentId.hashCode());
			result = prime * result + (isRedo ? 1231 : 1237);
			result = prime * result + ((plateName == null) ? 0 : plateName.hashCode());
			result = prime * result + ((taskName == null) ? 0 : taskName.hashCode());
			result = prime * result + ((well == null) ? 0 : well.hashCode());
			return result;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CtmTaskStruct other = (CtmTaskStruct) obj;
			if (extentId == null) {
				if (other.extentId != null)
					return false;
			} else if (!extentId.equals(other.extentId))
				return false;
			if (isRedo != other.isRedo)
				return false;
			if (plateName == null) {
				if (other.plateName != null)
					return false;
			} else if (!plateName.equals(other.plateName))
				return false;
			if (taskName == null) {
				if (other.taskName != null)
					return false;
			} else if (!taskName.equals(other.taskName))
				return false;
			if (well == null) {
				if (other.well != null)
					return false;
			} else if (!well.equals(other.well))
				return false;
			return true;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String toString() {
			return "CtmTaskStruct [isRedo=" + isRedo + ", well=" + well
			+ ", plateName=" + plateName + ", extentId=" + extentId
			+ ", taskName=" + taskName + ", forwardCoordinate="
			+ forwardCoordinate + ", reverseCoordinate=" + reverseCoordinate
			+ ", taskPrefix=" + taskPrefix + "]";
		}
	}


	
	/**
	 * Group 1 is everything before the coordinate suffix and becomes the task prefix. Group 2 is
	 * the fifth letter, where A means not a redo. Group 3 is T plus two digits, used as the plate
	 * name; group 4 is a letter and two digits, used as the well. Groups 5 and 6 are the forward
	 * and reverse coordinates.
	 */
	private static final Pattern TASK_DESCRIPTION_PATTERN = Pattern.compile("([A-Z]{4}([A-Z])\\d\\d(T\\d\\d)([A-Z]\\d\\d).*)_(\\d+)F_(\\d+)R");
	
	/**
	 * Create a ctm compatible name for a well.  This is
	 * usually something like 01BDC31BA_318F_787R
	 * @param well
	 * @return
	 */
	public static String createCtmTaskNameFrom(Well well,TrimSequenceAttributeType coordinateType,TrimSequenceAttributeType regionNumberType,TrimSequenceAttributeType regionType){
		// Example: region number attribute 3, plate XYZ, well A01, segment HA and coordinates 318
		// and 787 give 03XYZA01HA_318F_787R; with segment MAIN the segment part is left out.
		StringBuilder result = new StringBuilder();
		CloningSystem cloningSystem = well.getCloningSystem();
		TrimSequence trimSequence = cloningSystem.getRepresentativeTrimSequence(SequenceDirection.FORWARD);
		String segmentName = trimSequence.getAttribute(regionType).getValue();
		String ctmSuffix= createCtmSuffixFrom(cloningSystem,coordinateType, segmentName);
		String regionNumber;
		// The region number is zero-padded to two digits (3 becomes 03) and defaults to 01 when
		// the attribute is absent; a non-numeric value makes parseInt throw NumberFormatException.
		if(trimSequence.hasAttribute(regionNumberType)){
			regionNumber =String.format("%02d",Integer.parseInt(trimSequence.getAttribute(regionNumberType).getValue()));
		}else{
			regionNumber="01";
		}
		result.append(regionNumber)
			.append(well.getPlate().getName())
			.append(well.getName());
		if(!"MAIN".equals(segmentName)){
			result.append(segmentName);
		}
		
		result.append(ctmSuffix);
		return result.toString();
	}
	
	public static String createCtmSuffixFrom(CloningSystem cs,TrimSequenceAttributeType coordinateType,String segmentName){
		StringBuilder result = new StringBuilder();
		// String.matches tests the whole string, so A is added only when the segment name is
		// exactly one digit; segment 4 gives A_318F_787R.
		if(segmentName.matches("[0-9]$")){
			result.append("A");
		}
		result.append("_")
		.append(cs.getRepresentativeTrimSequence(SequenceDirection.FORWARD).getAttribute(coordinateType).getValue())
		.append("F_")
		.append(cs.getRepresentativeTrimSequence(SequenceDirection.REVERSE).getAttribute(coordinateType).getValue())
		.append("R");
		return result.toString();
	}

	
	public static CtmTaskStruct parseCtmTaskDescription(Task ctmTask){
		return parseCtmTaskDescription(ctmTask.getDescription(),ctmTask.getReference().getExtentId());
	}

	public static CtmTaskStruct parseCtmTaskDescription(String ctmTaskName,EUID extentId){
		Matcher matcher = TASK_DESCRIPTION_PATTERN.matcher(ctmTaskName);
		// find() lets the match start and end anywhere in the string, so surrounding text is
		// ignored rather than rejected; when nothing matches, an IllegalArgumentException is
		// thrown.
		if(!matcher.find()){
			throw new IllegalArgumentException("not a valid task description "+ctmTaskName);
		}

		// Trace for ABCDA12T05B07MAIN_318F_787R: group 2 is A, so isRedo is false; the plate is
		// T05, the well B07, the prefix ABCDA12T05B07MAIN, f is 318 and r is 787.
		boolean isRedo = !matcher.group(2).equals("A");
		String plateName = matcher.group(3);
		Well well = new Well(matcher.group(4));
		String taskPrefix = matcher.group(1);
		int f = Integer.parseInt(matcher.group(5));
		int r = Integer.parseInt(matcher.group(6));

		return new CtmTaskStruct(extentId, plateName, well, isRedo, taskPrefix, f, r);
	}

	/**
	 * Returns tasks whose status is Assigned and whose type is either Repeat Amplicon or one of
	 * the types returned for the %PCR pattern, ordered by the type property.
	 */
	public static List<Task> getCurrentClosureTasks(
			HibernateCTMHelper ctmHelper) {
		TaskStatus assigned= ctmHelper.getTaskStatus("Assigned");
		
		//all tasks of redo or *pcr (5PCR  3PCR  Just PCR)
		TaskType repeat = ctmHelper.getTaskType("Repeat Amplicon");
		List<TaskType> pcrTasks = ctmHelper.getTaskTypesLike("%PCR");
		List<Task> tasks = (List<Task>) HelperUtil.convertListIntoGenericList((List)ctmHelper.createCriteria(Task.class)
		.add(Restrictions.eq("status", assigned))
		.add(Restrictions.or(Restrictions.eq("type", repeat),Restrictions.in("type", pcrTasks)))
		.addOrder(Order.asc("type"))
		.list());
		return tasks;
	}
}
