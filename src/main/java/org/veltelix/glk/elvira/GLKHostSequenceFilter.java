package org.veltelix.glk.elvira;

import org.veltelix.glk.Extent;
import org.veltelix.glk.ExtentAttributeType;
import org.veltelix.glk.ExtentType;
import org.veltelix.glk.GlkSequence;
import org.veltelix.glk.SequenceRead;
import org.veltelix.glk.ctm.status.reporter.published.FluHost;
import org.veltelix.glk.helpers.GLKHelper;

/**
 * Accepts a sequence only when its read's extent has a sample ancestor whose host attribute maps
 * to the configured host.
 */
public class GLKHostSequenceFilter implements SequenceFilter{

	private final ExtentAttributeType hostType;
	private final ExtentType sampleType;
	private final FluHost host;

	public GLKHostSequenceFilter(GLKHelper helper, FluHost host) {
		hostType = helper.getExtentAttributeType("host");
		sampleType = helper.getExtentType(ExtentTypeName.SAMPLE);
		this.host = host;

	}

	@Override
	public boolean accept(GlkSequence sequence) {
		SequenceRead seqRead = sequence.getSequenceRead();
		if(seqRead != null){
			Extent amplicon = seqRead.getExtent();
			Extent sample = amplicon.getFirstParentWhoseTypeIs(sampleType);
			if(sample !=null && sample.hasAttribute(hostType)){
				return host == FluHost.getHostFor(sample.getAttribute(hostType).getValue());
			}
		}
		// Rejects when there is no read, no sample ancestor, or no host attribute.
		return false;
	}

}
