package org.veltelix.commonx.core.assembly.ace;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.veltelix.jillion.assembly.ace.AbstractAceFileVisitorContigBuilder;
import org.veltelix.jillion.assembly.ace.AceContig;
import org.veltelix.jillion.assembly.ace.AceContigBuilder;
import org.veltelix.jillion.assembly.ace.AceFileUtil;
import org.veltelix.jillion.assembly.ace.AceFileVisitor;
import org.veltelix.jillion.assembly.ace.ConsensusAceTag;
import org.veltelix.jillion.assembly.ace.ConsensusAceTagBuilder;
import org.veltelix.jillion.assembly.ace.ReadAceTag;
import org.veltelix.jillion.assembly.ace.WholeAssemblyAceTag;
import org.veltelix.jillion.core.Range;
import org.veltelix.jillion.core.datastore.DataStoreException;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;
import org.veltelix.jillion.trace.sanger.phd.PhdDataStore;

/**
 * An {@link AceFileCopier}
 * is a special {@link AceFileVisitor}
 * that copies all the values it visits to a given
 * {@link OutputStream} in ace format but
 * allowing a chance for callers to filter
 * out certain ones they don't want before being written.
 *
 */
public class AceFileCopier extends ProxyAceFileVisitor{

    /**
     * Shared with the inner contig and consensus tag visitors, so all of them write to one stream
     * and see one failure flag.
     */
    private final SharedState state;
    /**
     * Create a new {@link AceFileCopier} instance
     * that will copy all the parsed values 
     * into the given {@link OutputStream}.
     * @param aceOutputStream the {@link OutputStream}
     * to write the copied ace file {@link String}s into.
     * @param phdData The datastore used to lookup the data
     * for each phd record.
     */
    public AceFileCopier(OutputStream aceOutputStream,  PhdDataStore phdData){
    	// The copier and both inner visitors get the same SharedState through the private
    	// constructor.
    	this(new SharedState(aceOutputStream),phdData);		
    }
    /**
     * Get the exception that caused this copier to 
     * be in a failed state.
     * @return an exception; may be null if {@link #isFailed()} == false.
     */
    public Exception getError(){
    	// This is the underlying cause, not the IllegalStateException that was thrown when the
    	// failure happened.
    	return state.getError();
    }
    /**
     * Whether or not this copier has failed 
     * with an internal state.
     * @return {@code true} if this copier has failed;
     * {@code false} otherwise.
     */
    public boolean isFailed(){
    	return state.isFailed();
    }
    /**
     * If the given {@link ReadAceTag} should not
     * be included in this copy but is still important to
     * keep the file syntactically correct
     * implementation can return the same reference,
     * {@code tag}, otherwise modify or create a new one
     * and return it.  
     * <p/>
     * If you do not want to even include an {@link ReadAceTag} at all
     * simply return {@code null} for the tag.
     * 
     * <p/>
     * This method by default simply returns the {@code tag}.
     * @param tag the {@link ReadAceTag} to test.
     * 
     * @return {@link ReadAceTag} reference to use in the
     * copied file; this may be null which means omit
     * this {@link ReadAceTag} from the copied file.
     */
    public ReadAceTag filterReadTag(ReadAceTag tag){
        return tag;
    }
    /**
     * If the given {@link WholeAssemblyAceTag} should not
     * be included in this copy but is still important to
     * keep the file syntactically correct
     * implementation can return the same reference,
     * {@code tag}, otherwise modify or create a new one
     * and return it.
     * 
     * <p/>
     * If you do not want to even include an {@link WholeAssemblyAceTag} at all
     * simply return {@code null} for the tag.
     * <p/>
     * This method by default simply returns the {@code tag}.
     * @param tag the {@link WholeAssemblyAceTag} to test.
     * 
     * @return {@link WholeAssemblyAceTag} reference to use in the
     * copied file; this may be null which means omit 
     * the {@link WholeAssemblyAceTag} from this copied file.
     */
    public WholeAssemblyAceTag filterWholeAssemblyTag(WholeAssemblyAceTag tag){
        return tag;
    }
    /**
     * If the given {@link ConsensusAceTag} should not
     * be included in this copy but is still important to
     * keep the file syntactically correct
     * implementation can return the same reference,
     * {@code tag}, otherwise modify or create a new one
     * and return it.
     * 
     * <p/>
     * If you do not want to even include an {@link ConsensusAceTag} at all
     * simply return {@code null} for the tag, otherwise modify the existing
     * tag or create a new one and return it.
     * <p/>
     * This method by default simply returns the {@code tag}.
     * @param tag the {@link ConsensusAceTag} to test.
     * @return {@link ConsensusAceTag} reference to use in the
     * copied file; this may be null which means omit 
     * the {@link ConsensusAceTag} from this copied file.
     */
    public ConsensusAceTag filterConsensusTag(ConsensusAceTag tag){
        return tag;
    }
    /**
     * {@inheritDoc}
     * <p>
     * For this implementation, this does nothing except write
     * out the header to the {@link OutputStream}.
     */
    @Override
    public synchronized void visitHeader(int numberOfContigs, int totalNumberOfReads) {
    	if(state.isFailed()){
    		return;
    	}
        try {
			// The header is written here only; unlike the tag methods, it is not forwarded to the
			// inner visitors.
			AceFileUtil.writeAceFileHeader(numberOfContigs, totalNumberOfReads, state.getOutputStream());
		} catch (IOException e) {
			// This marks the copier failed and then throws, so every later visit returns without
			// writing.
			state.handleException("error writing out new ace header",e);
		}
    }

    /**
     * Hook called when a new contig starts, before its reads are built; it does nothing by
     * default.
     */
    public void startNewContig(String id){
    	
    }
    
    /**
     * Hook to filter a fully built contig before it is written; returning null omits the contig.
     */
    public AceContig visitContig(AceContig contig){
    	return contig;
    }
    
    private AceFileCopier(SharedState sharedState, PhdDataStore phdDataStore){
    	// These two visitors only receive the events that this class passes on through super.
    	super(new AceFileVisitor[]{new ContigVisitor(sharedState,phdDataStore),
    							new ConsensusTagVisitor(sharedState)});
    	this.state = sharedState;
    	
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void visitFile() {
    	// Registers this copier so the contig and consensus tag hooks reach it. Until this runs,
    	// no hooks are called and contigs pass through unchanged. Calling it twice registers it
    	// twice, so each hook would run twice.
    	state.addListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void visitEndOfFile() {
    	if(state.isFailed()){
    		return;
    	}
    	
        // The stream is closed only on success; after a failure it stays open for the caller. The
        // end of file is not forwarded to the inner visitors.
        IOUtil.closeAndIgnoreErrors(state.getOutputStream());
    }

    @Override
    public void visitReadTag(String id, String type, String creator,
            long gappedStart, long gappedEnd, Date creationDate,
            boolean isTransient) {
    	if(state.isFailed()){
    		return;
    	}
        // The tag is forwarded first, so the inner visitors still see it even if the filter drops
        // it.
        super.visitReadTag(id, type, creator, gappedStart, gappedEnd, creationDate,
                isTransient);
        ReadAceTag tag = new ReadAceTag(id, type, creator, creationDate, 
                Range.of(gappedStart, gappedEnd),
                isTransient);
        tag = filterReadTag(tag);
        // A null tag from the filter means it is left out of the copy.
        if(tag !=null){
        try {
            AceFileUtil.writeReadTag(tag, state.getOutputStream());
        } catch (IOException e) {
        	state.handleException("error writing out new ace read tag",e);
        }
        }
    }

    @Override
    public void visitWholeAssemblyTag(String type, String creator,
            Date creationDate, String data) {
    	if(state.isFailed()){
    		return;
    	}
        super.visitWholeAssemblyTag(type, creator, creationDate, data);
        
        WholeAssemblyAceTag tag = new WholeAssemblyAceTag(type, creator, creationDate, data);
        tag = filterWholeAssemblyTag(tag);
        if(tag!=null){
	        try {
				AceFileUtil.writeWholeAssemblyTag(tag, state.getOutputStream());
			} catch (IOException e) {
				state.handleException("error writing out new ace whole assembly tag",e);
			}
        }
    }

    /**
     * SharedState calls this for each registered copier and hands the result to the next one.
     */
    public ConsensusAceTag visitConsensusTag(ConsensusAceTag tag){
    	return filterConsensusTag(tag);
    }
    private static class ConsensusTagVisitor extends AbstractAceConsensusTagBuilder{
    	
    	private final SharedState state;


		private ConsensusTagVisitor(SharedState state) {
			this.state = state;
		}

		/**
		 * Each consensus tag builder is left unchanged.
		 */
		@Override
		protected void postProcess(ConsensusAceTagBuilder tagBuilder) {
			
		}

		@Override
		protected void visitTag(ConsensusAceTag tag) {
			if(state.isFailed()){
				return;
			}
			// The tag runs through every registered copier's filter; a null result means the tag
			// is not written.
			ConsensusAceTag filteredTag = state.visitConsensusTag(tag);
			 if(filteredTag!=null){
					try {
						AceFileUtil.writeConsensusTag(filteredTag, state.getOutputStream());
					} catch (IOException e) {
						state.handleException("error writing out new ace consensus tag",e);
					}
				}
		}
		
    }
    private static class ContigVisitor extends AbstractAceFileVisitorContigBuilder{

    	private final SharedState state;
    	private final PhdDataStore phdData;
    	
		private ContigVisitor(SharedState state, PhdDataStore phdData) {
			this.state = state;
			this.phdData=phdData;
		}

		@Override
		protected void visitNewContig(String contigId,
				NucleotideSequence consensus, int numberOfBases,
				int numberOfReads, boolean isComplemented) {
	    	// Listeners are told about the new contig before the builder starts on it.
	    	state.startNewContig(contigId);
	    	super.visitNewContig(contigId, consensus, numberOfBases, numberOfReads, isComplemented);
	    }
		
		protected void visitContig(AceContigBuilder contig) {
	    	// The contig is built only once it is complete; a null from any listener skips writing
	    	// it.
	    	AceContig filteredContig = state.visitContig(contig.build());
	    	if(filteredContig !=null){
				try {
					// The phd datastore supplies the phd record for each read. A lookup failure
					// fails the copier the same way an IO error does.
					AceFileUtil.writeAceContig(filteredContig, phdData, state.getOutputStream());
				} catch (DataStoreException e) {
					state.handleException("error writing out new ace read tag",e);
				} catch (IOException ioe){
					state.handleException("error writing out new ace read tag",ioe);
				}
			}
		}
    	
    }
    private static class SharedState{
    	private final OutputStream outputStream;
    	private final List<AceFileCopier> listeners = new ArrayList<AceFileCopier>();
    	
    	private boolean failed=false;
    	private Exception error;
		private SharedState(OutputStream out) {
			this.outputStream =out;
		}
		/**
		 * The cause and the failed flag are recorded before throwing, so the exception reaches the
		 * parser while later calls see the failed flag.
		 */
		private void handleException(String message, Exception e){
			error =e;
			failed= true;
			throw new IllegalStateException(message,e);
		}
		public boolean isFailed(){
			return failed;
		}
		public Exception getError(){
			return error;
		}
		public OutputStream getOutputStream(){
			return outputStream;
		}
		public void addListener(AceFileCopier newListener){
			listeners.add(newListener);
		}
		public void startNewContig(String id){
			for(AceFileCopier listener : listeners){
				listener.startNewContig(id);
			}
		}
		public AceContig visitContig(AceContig contig){
			for(AceFileCopier listener : listeners){
				// The check runs before each listener, so once one returns null the rest are
				// skipped. With no listeners, the input is returned as it is.
				if(contig==null){
					return null;
				}
				contig= listener.visitContig(contig);
			}
			return contig;
		}
		public ConsensusAceTag visitConsensusTag(ConsensusAceTag tag){
			for(AceFileCopier listener : listeners){
				if(tag==null){
					return null;
				}
				tag= listener.visitConsensusTag(tag);
			}
			return tag;
		}
    }
    
}
