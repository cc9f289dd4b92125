package org.veltelix.glk.elvira.report.sample;

import org.veltelix.glk.Extent;

/**
 * {@code SampleReporter}es
 * take a sample and do something with
 * the data; extracting it, modifying it
 * or reporting it.
 *
 */
public interface SampleReporter {
	/**
	 * Retrieve the data needed
	 * from this sample and do whatever
	 * this {@link SampleReporter} implements.
	 * @param sample the {@link Extent} object
	 * that represents a biological sample.
	 */
	void reportDataFor(Extent sample);

	/**
	 * Initialize this
	 * {@link SampleReporter}.  Must always
	 * be called before writing any samples.
	 */
	void open();
	/**
	 * Do any necessary clean up;
	 * must always be called after
	 * all samples have been processed.
	 */
	void close();
	/**
	 * Advance this 
	 * reporter to the next section.
	 */
	void nextSection(String title);
	/**
	 * Write headers.
	 * Really should only be called
	 * once per open/close block.
	 */
	void writeHeader();
	

}
