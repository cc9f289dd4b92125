/*
 * Looks up, through prepared statements on one JDBC connection, the db value for a sample id in
 * track..library, and prepares an insert into the assembly table that returns generated keys. Both
 * statements are built once in the constructor and reused. close releases only these statements
 * and leaves the connection to whoever supplied it.
 */
package org.veltelix.glk.helpers.projectDb;

import java.io.Closeable;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.veltelix.jillion.core.io.IOUtil;
import org.veltelix.jillion.core.residue.nt.NucleotideSequence;

public  class ProjectDbHelper implements Closeable{

	private final Connection connection;
	private final PreparedStatement INSERT_PSEDUO_MOL_INTO_ASSEMBLY;
	private final PreparedStatement GET_DB_FROM_TRACK;
	
	
	public ProjectDbHelper(Session session) throws HibernateException, SQLException{
			this(session.connection());
	}
	public ProjectDbHelper(Connection connection) throws SQLException{
		this.connection = connection;
		INSERT_PSEDUO_MOL_INTO_ASSEMBLY = connection.prepareStatement("insert into assembly(bac_id, sequence, method) values (?, ?, ?)",Statement.RETURN_GENERATED_KEYS); 
		
		
		
		GET_DB_FROM_TRACK = connection.prepareStatement("select db from track..library where bac_id =?");
	}
	
	public int insertNewPseduoMolecule(int sampleId, NucleotideSequence consensus, String assemblyMethod){
		
		return 0;
		
	}	
	/**
	 * Synchronized because the shared statement has its parameter set and is then executed, so
	 * interleaved calls could run with another caller's id.
	 */
	public synchronized String getProjectDbFor(int sampleId){
		try {
			GET_DB_FROM_TRACK.setInt(1, sampleId);
			ResultSet rs = GET_DB_FROM_TRACK.executeQuery();
			try{
				// When no row matches, the result is null; when several rows match, only the first
				// row's db value is returned.
				if(!rs.next()){
					return null;
				}
				return rs.getString(1);
			}finally{
				IOUtil.closeAndIgnoreErrors(rs);
			}
		} catch (SQLException e) {
			// The SQLException is wrapped in a private unchecked type, so callers can only catch
			// it as a RuntimeException.
			throw new ProjectDbHelperException("error querying track..library to get db for sampleId "+ sampleId,e);
		}	
	}
	@Override
	public void close() throws IOException {
		IOUtil.closeAndIgnoreErrors(GET_DB_FROM_TRACK);
		IOUtil.closeAndIgnoreErrors(INSERT_PSEDUO_MOL_INTO_ASSEMBLY);		
	}
	
	private static class ProjectDbHelperException extends RuntimeException{

		public ProjectDbHelperException(String message, Throwable cause) {
			super(message, cause);
		}
	
	}
	
}
