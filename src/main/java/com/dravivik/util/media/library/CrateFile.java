/*
 * Saves and loads a tree of media crates to and from one binary file through DataOutput and
 * DataInput. A save writes a header magic and a version, then a section of remote library
 * references gathered by walking every crate, then the crates themselves recursively, then a
 * footer magic. A load reads the same sequence and rebuilds the crates. The library section must
 * come first because loading registers those libraries in the media context, and remote crates and
 * remote entries read later look them up by id. Each rebuilt crate is registered in the context
 * and has its dirty flag cleared.
 */
package com.dravivik.util.media.library;

import com.dravivik.util.FileResource;
import com.dravivik.util.Resource;
import com.dravivik.util.URIResource;
import com.dravivik.util.URLResource;
import com.dravivik.util.media.DefaultMediaCrate;
import com.dravivik.util.media.DefaultMediaCrateEntry;
import com.dravivik.util.media.DirectoryMediaCrate;
import com.dravivik.util.media.MediaContext;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.MediaEndpoint;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.MediaResource;
import com.dravivik.util.media.MediaUtil;
import com.dravivik.util.media.library.m3u.M3uMediaCrate;
import com.dravivik.util.media.library.remote.MediaClient;
import com.dravivik.util.media.library.remote.RemoteMediaCrate;
import com.dravivik.util.media.library.remote.RemoteMediaLibrary;
import com.dravivik.util.media.library.serato.SeratoMediaCrate;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the target file plus the library and context used while loading; it keeps no per-call
 * state, so one instance can both read and write.
 */
public class CrateFile {
    private static final Logger logger = Logger.getLogger( CrateFile.class.getName() );

	public static final String MEDIA_CRATES_FILE_EXTENSION = ".crates";
	
	/**
	 * Checked against the first int of a file; LEGACY_MAGIC is accepted there as well, but only
	 * this value is ever written.
	 */
	private static final int HEADER_MAGIC = 1131574387;
    private static final int LEGACY_MAGIC = -1105627446;
	/**
	 * Written before every crate record so that a reader which has lost alignment fails with
	 * StreamCorruptedException instead of misreading fields.
	 */
	private static final int CRATE_MAGIC = -904300802;
	/**
	 * Written after the top-level crate list; a mismatch on read means the stream held different
	 * data than the crate records described.
	 */
	private static final int FOOTER_MAGIC = -98994513;  
	
	/**
	 * Version 0 has no library section, version 1 adds it, version 2 adds a crate id to each crate
	 * record, and version 3 adds a user name to each library reference, as the reader's version
	 * checks show.
	 */
	private static final int VERSION_0 = 0;
	private static final int VERSION_1 = 1;
	private static final int VERSION_2 = 2;
	private static final int VERSION_3 = 3;
	
	/**
	 * Highest version the reader accepts; the writer writes VERSION_3 directly, so both must
	 * change together.
	 */
	private static final int VERSION = VERSION_3;
	
	/**
	 * Stored after a crate's name and description; the tag selects which fields follow and which
	 * class is rebuilt, so existing values must keep their numbers.
	 */
	private static final int CRATE_TYPE_DEFAULT = 1;
	private static final int CRATE_TYPE_DIRECTORY = 2;
	private static final int CRATE_TYPE_FILE = 3;

	private static final int CRATE_TYPE_SERATO = 10;
	private static final int CRATE_TYPE_M3U = 13;
	private static final int CRATE_TYPE_REMOTE = 23;

	/**
	 * Stored before each entry's resource fields; RESOURCE_NULL has no fields and is dropped on
	 * read.
	 */
	private static final int RESOURCE_NULL = 0;
	private static final int RESOURCE_FILE = 1;
	private static final int RESOURCE_URL = 2;
	private static final int RESOURCE_URI = 3;
	private static final int RESOURCE_REMOTE = 4;
	
	/**
	 * The only library reference type the reader accepts; any other value aborts the load.
	 */
	private static final int REMOTE_LIBRARY = 42;
	
	private final File file;
	private final MediaLibrary library;
	private final MediaContext context;
	/**
	 * May be null; it is handed to rebuilt file-based crates and to the clients of rebuilt remote
	 * libraries.
	 */
	private Component parentComponent;
	
	/**
	 * file, library and context are required and checked eagerly; parentComponent is optional.
	 */
	public CrateFile(File file, MediaLibrary library, MediaContext context, Component parentComponent)
	{
		if (file == null) {
			throw new NullPointerException("file");			
		}
		if (library == null) {
			throw new NullPointerException("library");
		}
		if (context == null) {
            throw new NullPointerException("context");
		}
		this.file = file;
		this.library = library;
		this.context = context;
		this.parentComponent = parentComponent;
	}

	/**
	 * 
	 * @return the file associated with this crate-file object
	 */
	public final File getFile()
	{
		return file;
	}
	
	/**
	 * Opening the stream truncates an existing file at once, so a failure partway through leaves a
	 * partial file that later fails to read.
	 */
	public void writeMediaCrateFile(MediaCrate[] dstCrates) 
			throws IOException
	{
		FileOutputStream fos = new FileOutputStream(file);
		try {
			DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(fos));
			try {
				dos.writeInt(HEADER_MAGIC);
				dos.writeInt(VERSION_3);
						
				// Libraries go before crates so the reader can register them before any remote
				// crate or entry refers to them by id.
				writeMediaLibraries(dstCrates, dos);
				
				writeMediaCrates(dstCrates, dos);
				
				dos.writeInt(FOOTER_MAGIC);
			}
			finally {
				// Closing the DataOutputStream flushes the buffer and also closes fos; the outer
				// finally still closes fos if building the wrappers throws.
				dos.close();
			}			
		}
		finally {
			fos.close();
		}
	}
	
    /**
     * 
     * @return true if the specified file is a media-crate file
     */
    public static boolean isMediaCrateFile(File file)
        throws IOException
    {
        // Only the first eight bytes are checked: a shorter file throws EOFException from readInt
        // rather than returning false, and nothing after the header is validated.
        FileInputStream fis = new FileInputStream(file);
        try {
            DataInputStream dis = new DataInputStream(new BufferedInputStream(fis));
            try {
                int magic = dis.readInt();
                if ((magic != HEADER_MAGIC) && (magic != LEGACY_MAGIC)) {
                    return false;
                }
                
                int version = dis.readInt();
                // Uses the same version range as readMediaCrateFile, so true means the reader will
                // at least accept the header.
                if ((version < VERSION_0) || (version > VERSION)) {
                    return false;
                }
                
                return true;                
            }
            finally {
                dis.close();
            }
        }
        finally {
            fis.close();
        }    
    }
	
	/**
	 * 
	 * @return an array of read crates (may be null)
	 */
	public MediaCrate[] readMediaCrateFile()
			throws IOException, ClassNotFoundException
	{
		// Returns null when the stored crate count is zero or negative, which is what writing a
		// null or empty array produces.
		FileInputStream fis = new FileInputStream(file);
		try {
			DataInputStream dis = new DataInputStream(new BufferedInputStream(fis));
			try {
				int magic = dis.readInt();
				if ((magic != HEADER_MAGIC) && (magic != LEGACY_MAGIC)) {
					throw new StreamCorruptedException("Invalid media crate file header: "+magic+" != "+HEADER_MAGIC);
				}
				
				int version = dis.readInt();
				if ((version < VERSION_0) || (version > VERSION)) {
					throw new StreamCorruptedException("Unsupported media crate file version: "+version+" (current="+VERSION+")");
				}
				
				// Version 0 files go straight from the header to the crate list.
				if (version >= VERSION_1) {					
					readMediaLibraries(dis, version);
				}
				
				MediaCrate[] dstCrates = readMediaCrates(dis, version);
				
				// Checked only after all crates are built and registered, so a bad footer still
				// leaves those crates registered in the context.
				int footerMagic = dis.readInt();
				if (footerMagic != FOOTER_MAGIC) {
					throw new StreamCorruptedException("Invalid media crate file footer: "+footerMagic+" != "+FOOTER_MAGIC);
				}
				
				return dstCrates;				
			}
			finally {
				dis.close();
			}			
		}
		finally {
			fis.close();
		}
	}

	/**
	 * Rebuilds and registers remote libraries described in the file; every field of a record is
	 * read before the record can be skipped, which keeps the stream aligned for the next record.
	 */
	protected void readMediaLibraries(DataInput in, int version)
			throws IOException, ClassNotFoundException
	{
		int libCount = in.readInt();
		if (libCount < 1) {
			// Zero means no references; a negative count is treated as corruption.
			if (libCount < 0) {
				throw new StreamCorruptedException("Invalid media library reference count: "+libCount);
			}
			return;
		}
		
		for (int i=0; i<libCount; i++)
		{
			// read the media library reference
			int type = in.readInt();
			if (type != REMOTE_LIBRARY) {
				throw new StreamCorruptedException("Unsupported media library reference type: "+type);
			}
			
			String libId = in.readUTF();
			
			MediaEndpoint endpoint = null;
			// A ClassNotFoundException while reading the endpoint is logged and not rethrown; the
			// library is then built with a null address, a null library name and remote decoding
			// off.
			try {
				endpoint = MediaUtil.readEndpoint(in);
			} catch (ClassNotFoundException cnfe) {
			    logger.log(Level.SEVERE, cnfe.getMessage(), cnfe);
			}
			
			// read user name (if available)
			String userName = null;
			if (version >= VERSION_3) {
				userName = in.readUTF();
				// An empty name stands for null, reversing the writer's substitution of an empty
				// string.
				if (userName.length() < 1) {
					userName = null;
				}
			}
			
			// Skipped only after the user name is consumed, so the next record starts at the right
			// offset.
			if (libId.length() < 1)
			{
				// no associated library?
				continue;
			}
			
			// When the library's context is missing or is not a BaseMediaContext, the references
			// are read but nothing is registered.
			BaseMediaContext mdb = this.getDefaultMediaContext();
			if (mdb == null)
			{
				// no media database available
				continue;
			}
			
			// check if this media library is already registered?
			MediaLibrary registeredLib = mdb.getMediaLibrary(libId);			
			// An existing RemoteMediaLibrary under this id is kept; a library of another type
			// under the same id does not stop a new remote library from being registered.
			if (registeredLib != null)
			{
				if (registeredLib instanceof RemoteMediaLibrary)
				{
					// nothing to do
					continue;
				}
			}
			
			// create a remote media library based on this reference
			SocketAddress socketAddr = (endpoint == null) ? null : endpoint.getSocketAddress();
			String libraryName = (endpoint == null) ? null : endpoint.getLibraryName();
			boolean remoteDecoding = (endpoint == null) ? false : endpoint.isRemoteDecoding();
			// A null library name gives the client the name "MediaClient-null".
			MediaClient mediaClient = new MediaClient("MediaClient-"+libraryName, mdb, parentComponent);
			mediaClient.setEndpoint(socketAddr);
			mediaClient.setLibraryName(libraryName);
			mediaClient.setRemoteDecoding(remoteDecoding);
			mediaClient.setDefaultUserName(userName);
			
			RemoteMediaLibrary deserializedLib = new RemoteMediaLibrary(libId, mdb, mediaClient);
			// This registration is what lets CRATE_TYPE_REMOTE records read later find the library
			// through library.getContext().
			mdb.registerMediaLibrary(deserializedLib);
		}
	}
	
	/**
	 * Returns the library's context only when it is a BaseMediaContext, since registering
	 * libraries needs that type; otherwise returns null.
	 */
	protected BaseMediaContext getDefaultMediaContext()
	{
		MediaContext mc = library.getContext();
		if (mc != null) {
			if (mc instanceof BaseMediaContext)
			{
				return (BaseMediaContext) mc;
			}
		}
		return null;
	}
	
	/**
	 * Gathers libraries from all crates, keeps only RemoteMediaLibrary instances, and writes a
	 * count followed by one record per library: type tag, id, endpoint and user name.
	 */
	protected void writeMediaLibraries(MediaCrate[] dstCrates, DataOutput out)
			throws IOException
	{
		// write media library references (remote repositories only)
		HashSet<MediaLibrary> dstLibraries = new HashSet<MediaLibrary>();
		// A set ensures that a library referenced by many crates or entries is written once;
		// records follow the set's iteration order, not crate order.
		this.enumerateMediaLibraries(dstCrates, dstLibraries);
		
		// only remote libraries, number of libraries
		ArrayList<MediaLibrary> libraryList = new ArrayList<MediaLibrary>(dstLibraries.size());
		libraryList.addAll(dstLibraries);
		int libraryCount = libraryList.size();

		ArrayList<RemoteMediaLibrary> remoteLibraryList = new ArrayList<RemoteMediaLibrary>();
		for (int i=0; i<libraryCount; i++)
		{
			MediaLibrary lib = libraryList.get(i);
			if (lib == null) {
				continue;
			}
			if (lib instanceof RemoteMediaLibrary)
			{
				RemoteMediaLibrary remoteLibrary = (RemoteMediaLibrary) lib;
				remoteLibraryList.add(remoteLibrary);
			}
		}
		
		// number of remote libraries
		int remoteLibCount = remoteLibraryList.size();
		out.writeInt(remoteLibCount);
		
		// write all the remote libraries
		for (int i=0; i<remoteLibCount; i++)
		{
			RemoteMediaLibrary remoteLibrary = remoteLibraryList.get(i);
			
			// Null ids and user names are written as empty strings because writeUTF cannot write
			// null; the reader treats an empty id as no library.
			String libId = remoteLibrary.getId();
			if (libId == null) {
				libId = "";
			}
			
			// Remains a default endpoint when the library has no client.
			MediaEndpoint endpoint = new MediaEndpoint(); 
			
			String defaultUserName = null;
			
			MediaClient client = remoteLibrary.getClient();
			if (client != null)
			{
				String libraryName = client.getLibraryName();
				boolean remoteDecoding = client.isRemoteDecoding();
				SocketAddress socketAddress = client.getEndpoint();
				defaultUserName = client.getDefaultUserName();
				
				endpoint.setSocketAddress(socketAddress);
				endpoint.setLibraryName(libraryName);
				endpoint.setRemoteDecoding(remoteDecoding);
			}
			
			// write remote library type
			out.writeInt(REMOTE_LIBRARY);
			
			// write library id
			out.writeUTF(libId);

			// write endpoint
			MediaUtil.writeEndpoint(endpoint, out);
			
			// write default user name
			if (defaultUserName == null) {
				defaultUserName = "";
			}
			out.writeUTF(defaultUserName);
		}
	}
	
	/**
	 * Treats a null array as empty; null elements are ignored by the per-crate overload.
	 */
	protected void enumerateMediaLibraries(MediaCrate[] crates, Set<MediaLibrary> dstLibraries)
			throws IOException
	{
		int n = (crates == null) ? 0 : crates.length;
		for (int i=0; i<n; i++)
		{
			MediaCrate crate = crates[i];
			this.enumerateMediaLibraries(crate, dstLibraries);
		}
	}
	
	/**
	 * Walks a crate tree collecting libraries. Directory, crate-file, Serato and M3U crates
	 * contribute nothing, since only their paths are stored. A remote crate contributes its own
	 * library. A default crate contributes the library of each entry holding a MediaResource, then
	 * recurses into its sub-crates. Any other crate type is ignored here but makes writeMediaCrate
	 * throw.
	 */
	protected void enumerateMediaLibraries(MediaCrate crate, Set<MediaLibrary> dstLibraries)
			throws IOException
	{
		if (crate == null)
		{
			return;
		}
		
		if (crate instanceof DirectoryMediaCrate) {
			return;
		}
		
		if (crate instanceof CrateFileMediaCrate) {
			return;			
		}
		
		if (crate instanceof SeratoMediaCrate) {
			return;			
		}

		if (crate instanceof M3uMediaCrate) {
			return;			
		}
		
		// Sub-crates of a remote crate are not visited; only the crate's own library is needed to
		// reload it.
		if (crate instanceof RemoteMediaCrate) {
			RemoteMediaCrate remoteCrate = (RemoteMediaCrate)crate;
			MediaLibrary lib = remoteCrate.getLibrary();
			if (lib != null) {
				dstLibraries.add(lib);
			}
			return;			
		}
		
		if (! (crate instanceof DefaultMediaCrate)) {
			// unsupported crate type
			return;
		}
				
		int entryCount = crate.getEntryCount();
		for (int k=0; k<entryCount; k++)
		{
			MediaCrateEntry entry = crate.getEntryAt(k);
			if (entry == null) {
				continue;
			}
			
			Resource resource = entry.getResource();
			if (resource == null)
			{
				continue;
			}
			if (resource instanceof MediaResource)
			{
				MediaResource mediaResource = (MediaResource) resource;
				MediaLibrary lib = mediaResource.getLibrary();
				if (lib != null)
				{
					dstLibraries.add(lib);
				}
			}
		}
		
		int crateCount = crate.getCrateCount();
		for (int k=0; k<crateCount; k++)
		{
			MediaCrate subCrate = crate.getCrateAt(k);
			this.enumerateMediaLibraries(subCrate, dstLibraries);
		}	}
	
	/**
	 * Writes a count and then each crate; a null array writes a count of 0, and each element must
	 * be non-null because writeMediaCrate dereferences it.
	 */
	protected void writeMediaCrates(MediaCrate[] dstCrates, DataOutput out)
			throws IOException
	{
		int dstCount = (dstCrates == null) ? 0 : dstCrates.length;
		out.writeInt(dstCount);
		
		for (int i=0; i<dstCount; i++)
		{
			MediaCrate dstCrate = dstCrates[i];
			this.writeMediaCrate(dstCrate, out);
		}
	}
	
	/**
	 * A count below 1 returns null rather than an empty array, so callers must check for null; any
	 * positive count is used directly as the array size.
	 */
	protected MediaCrate[] readMediaCrates(DataInput in, int version)
			throws IOException
	{
		int dstCount = in.readInt();
		if (dstCount < 1) {
			return null;
		}
		MediaCrate[] dstCrates = new MediaCrate[dstCount];
		
		for (int i=0; i<dstCrates.length; i++)
		{
			MediaCrate dstCrate = this.readMediaCrate(in, version);
			dstCrates[i] = dstCrate;
		}
		
		return dstCrates;
	}

	/**
	 * Every crate record starts with the magic, id, name and description, each null string written
	 * as empty; the type tag and the type-specific fields follow. External crate kinds save their
	 * own data before their tag is written, so a failed save throws and leaves the record
	 * incomplete.
	 */
	protected void writeMediaCrate(MediaCrate crate, DataOutput out)
			throws IOException
	{
		// write crate magic
		out.writeInt(CRATE_MAGIC);
		
		// write crate id
		String crateId = crate.getId();
		if (crateId == null) {
			crateId = "";
		}
		out.writeUTF(crateId);
		
		// write crate name
		String crateName = crate.getName();
		if (crateName == null) {
			crateName = "";
		}
		out.writeUTF(crateName);
		
		// write crate description
		String crateDescr = crate.getDescription();
		if (crateDescr == null) {
			crateDescr = "";
		}
		out.writeUTF(crateDescr);
		
		// Only the recursive flag and the path are stored; the directory's contents are not.
		if (crate instanceof DirectoryMediaCrate)
		{
			// write crate type
			DirectoryMediaCrate dirCrate = (DirectoryMediaCrate) crate;
			out.writeInt(CRATE_TYPE_DIRECTORY);
			
			// write recursive flag
			boolean recursive = dirCrate.isRecursive();
			out.writeBoolean(recursive);
			
			// write crate path
			String crateDirPath = dirCrate.getPath();
			if (crateDirPath == null) {				
				crateDirPath = "";
			}
			out.writeUTF(crateDirPath);
			
			// nothing more to store for directory crates
			return ;
		}

		if (crate instanceof CrateFileMediaCrate)
		{
			// Writing the crate list therefore also saves this crate's own file, as a side effect
			// of the write.
			CrateFileMediaCrate crateFileCrate = (CrateFileMediaCrate) crate;
			
			String crateFilePath = crateFileCrate.getPath();
			
			// save crate file
			crateFileCrate.saveCrateFile();
			
			// write crate type
			out.writeInt(CRATE_TYPE_FILE);
			
			// write path
			if (crateFilePath == null) {
				crateFilePath = "";
			}
			out.writeUTF(crateFilePath);
			
			// nothing more to store for crate-file based crates
			return ;			
		}

		if (crate instanceof SeratoMediaCrate)
		{
			SeratoMediaCrate seratoCrate = (SeratoMediaCrate) crate;
			
			String seratoFolderPath = seratoCrate.getPath();
			
			// save this crate, recursively
			seratoCrate.saveCrateRecursive();
			
			// write crate type
			out.writeInt(CRATE_TYPE_SERATO);
			
			// write Serato folder path
			if (seratoFolderPath == null) {
				seratoFolderPath = "";
			}
			out.writeUTF(seratoFolderPath);
			
			// nothing more to store for serato-based crates
			return ;
		}

		if (crate instanceof M3uMediaCrate)
		{
			M3uMediaCrate m3uCrate = (M3uMediaCrate) crate;			
			String m3uPath = m3uCrate.getPath();
			
			// save this crate
			m3uCrate.saveCrate();
			
			// write crate type
			out.writeInt(CRATE_TYPE_M3U);
			
			// write M3U path
			if (m3uPath == null) { 
				m3uPath = "";
			}
			out.writeUTF(m3uPath);
			
			// nothing more to store for M3U-based crates
			return ;
		}
		
		if (crate instanceof RemoteMediaCrate)
		{
			RemoteMediaCrate remoteCrate = (RemoteMediaCrate) crate;
			
			// save this crate, recursively
			remoteCrate.saveCrateRecursive();
			
			boolean remoteReadOnly = remoteCrate.isReadOnly();
			
			String remoteId = remoteCrate.getCrateId();
			if (remoteId == null) {
				remoteId = "";
			}
			
			// Expects the crate's library to be a RemoteMediaLibrary; its id is what the reader
			// uses to find the library registered from the library section.
			RemoteMediaLibrary remoteLibrary = (RemoteMediaLibrary) remoteCrate.getLibrary();
			String remoteLibraryId = remoteLibrary.getId();
			if (remoteLibraryId == null) {
				remoteLibraryId = "";
			}
			
			// write crate type
			out.writeInt(CRATE_TYPE_REMOTE);
			
            // write readOnly flag
			out.writeBoolean(remoteReadOnly);
			
			// write remote crate id
			out.writeUTF(remoteId);
			
			// write remote library id
			out.writeUTF(remoteLibraryId);
			
			// nothing more to store for remote crates
			return ;
		}

		// A crate of any other class aborts the write after its prefix fields have already gone
		// out.
		if (! (crate instanceof DefaultMediaCrate)) {
			// unsupported crate type
			throw new IllegalArgumentException("Unsupported crate type: "+crate.getClass());
		}

		// write crate type
		int crateType = CRATE_TYPE_DEFAULT; 
		out.writeInt(crateType);
		
		// write entries
		int entryCount = crate.getEntryCount();
		// Entries and sub-crates are stored inline, so the tree nests to any depth through
		// writeMediaCrates.
		out.writeInt(entryCount);
		
		for (int i=0; i<entryCount; i++)
		{
			MediaCrateEntry entry = crate.getEntryAt(i);
			this.writeMediaCrateEntry(entry, out);
		}
		
		// write sub-crates
		int crateCount = crate.getCrateCount();
		// A null array when there are no sub-crates makes writeMediaCrates write a count of 0,
		// which matches readMediaCrates returning null.
		MediaCrate[] dstCrates = (crateCount < 1) ? null : new MediaCrate[crateCount];
		for (int i=0; i<crateCount; i++)
		{
			dstCrates[i] = crate.getCrateAt(i);
		}
		this.writeMediaCrates(dstCrates, out);
	}

	/**
	 * Reads fields in the same order writeMediaCrate writes them and rebuilds the class chosen by
	 * the type tag. Before version 2 no id is stored, and crates are built with a null id.
	 */
	protected MediaCrate readMediaCrate(DataInput in, int version)
			throws IOException
	{
		// read crate magic
		int magic = in.readInt();
		if (magic != CRATE_MAGIC) {
			throw new StreamCorruptedException("Invalid crate magic: "+magic+" != "+CRATE_MAGIC);
		}
		
		String crateId = null;
		if (version >= VERSION_2)		
		{
			// read crate id
			crateId = in.readUTF();
		}
		
		// read crate name
		String crateName = in.readUTF();
		
		// read crate description
		String crateDescr = in.readUTF();

		// read crate type
		int crateType = in.readInt();
		switch (crateType) {
			// The crate is registered before its entries and sub-crates are read, so a parent is
			// registered ahead of its children.
			case CRATE_TYPE_DEFAULT:
				{
					// create new default media crate
					DefaultMediaCrate crate = new DefaultMediaCrate(crateId, crateName);
	
					// register crate into the media context
					context.registerMediaCrate(crate);
					
					// set crate description
					crate.setDescription(crateDescr);
					
					// read entries
					int entryCount = in.readInt();
					// A negative count skips the loop, leaving the crate with no entries.
					for (int i=0; i<entryCount; i++)
					{
						// Entries tagged RESOURCE_NULL come back as null and are dropped: a crate
						// written with entries A, null, B reads back with two entries.
						MediaCrateEntry entry = readMediaCrateEntry(in, version, crate);
						if (entry == null) {
							continue;
						}
						crate.addEntry(entry);
					}			
					
					// read sub-crates
					MediaCrate[] subCrates = readMediaCrates(in, version);
					if (subCrates != null)			
					{
						int subCount = subCrates.length;
						for (int i=0; i<subCount; i++)
						{
							MediaCrate subCrate = subCrates[i];
							if (subCrate == null) {
								continue;
							}
							crate.addCrate(subCrate);
						}
					}			
					
					// Cleared last, after the description, entries and sub-crates are set, so the
					// freshly read crate is not reported as changed.
					crate.setDirty(false);
					
					return crate;
				}
			case CRATE_TYPE_DIRECTORY:
				{
					// read recursively flag
					boolean recursive = in.readBoolean();
			
					// read directory
					String path = in.readUTF();
					
					// create directory crate					
					DirectoryMediaCrate crate = new DirectoryMediaCrate(crateId, crateName, path, recursive);
	
					// register crate into the media context
					context.registerMediaCrate(crate);
					
					// set crate description
					crate.setDescription(crateDescr);
	
					crate.setDirty(false);
					
					return crate;			
				}
			// The referenced crate file is not opened here; the new crate only receives its path,
			// the library and parentComponent.
			case CRATE_TYPE_FILE:
				{
					// read file
					String path = in.readUTF();
					
					// create file based crate
					CrateFileMediaCrate crate = new CrateFileMediaCrate(crateId, parentComponent, library, crateName, path);

					// register crate into the media context
					context.registerMediaCrate(crate);
					
					// set crate description
					crate.setDescription(crateDescr);
	
					crate.setDirty(false);
					
					return crate;
				}

			case CRATE_TYPE_SERATO:
				{
					// read crate path
					String path = in.readUTF();
					
					// create serato crate
					SeratoMediaCrate crate = new SeratoMediaCrate(crateId, crateName, path);
	
					// register crate into the media context
					context.registerMediaCrate(crate);
					
					// set crate description
					crate.setDescription(crateDescr);
					
					// at this point the crate data on disk matches the crate object data
					crate.setDirty(false);
					
					return crate;
				}

			case CRATE_TYPE_M3U:
				{
					// read crate path
					String path = in.readUTF();
					
					// create M3U crate
					M3uMediaCrate crate = new M3uMediaCrate(crateId, crateName, path);
	
					// register crate into the media context
					context.registerMediaCrate(crate);
					
					// set crate description
					crate.setDescription(crateDescr);
					
					// at this point the crate data on disk matches the crate object data
					crate.setDirty(false);
					
					return crate;
				}

			case CRATE_TYPE_REMOTE:
				{
					// read readOnly flag
					boolean remoteReadOnly = in.readBoolean();
					
					// read remote crate id
					String remoteCrateId = in.readUTF();
					
					// read remote library id
					String remoteLibraryId = in.readUTF();
					
					// lookup library associated to this id
					RemoteMediaLibrary remoteLibrary = null;
					// The library is looked up in library.getContext(), not in the context field,
					// and the crate is registered there too. readMediaLibraries must already have
					// registered it, otherwise the load stops with StreamCorruptedException.
					MediaContext mediaContext = library.getContext();
					MediaLibrary lib = mediaContext.getMediaLibrary(remoteLibraryId);
					if (lib != null) {
						if (lib instanceof RemoteMediaLibrary) {
							remoteLibrary = (RemoteMediaLibrary) lib;
						}
					}
					
					if (remoteLibrary == null)
					{
						throw new StreamCorruptedException("Unknown remote media library: "+remoteLibraryId);
					}
					
					// create remote media crate
					RemoteMediaCrate crate = new RemoteMediaCrate(crateId, crateName, remoteLibrary, remoteCrateId, remoteReadOnly);

					// register crate into the media context
					mediaContext.registerMediaCrate(crate);
					
					// set crate description
					crate.setDescription(crateDescr);
					
					crate.setDirty(false);
					
					return crate;
				}

			default:
		    	throw new StreamCorruptedException("Invalid crate type: "+crateType);				
		}
	}

	/**
	 * The entry must be non-null. Checks run in order, so a resource whose isFile() is true is
	 * stored as a file path whatever its class; a MediaResource is stored as a library id plus a
	 * path.
	 */
	protected void writeMediaCrateEntry(MediaCrateEntry entry, DataOutput out)
			throws IOException
	{
		Resource resource = entry.getResource();
		if (resource == null)
		{
			out.writeInt(RESOURCE_NULL);
			return ;
		}
		if (resource.isFile())
		{
			File file = resource.getFile();
			String path = file.getPath();
			out.writeInt(RESOURCE_FILE);
			out.writeUTF(path);
			return ;
		}
		
		if (resource instanceof URLResource)
		{
			URLResource urlResource = (URLResource) resource;
			URL url = urlResource.getURL();
			String s = url.toString();
			out.writeInt(RESOURCE_URL);
			out.writeUTF(s);
			return ;
		}
		
		if (resource instanceof URIResource)
		{
			URIResource uriResource = (URIResource) resource;
			URI uri = uriResource.getURI();
			String s = uri.toString();
			out.writeInt(RESOURCE_URI);
			out.writeUTF(s);
			return ;
		}
		
		if (resource instanceof MediaResource)
		{
			MediaResource mediaResource = (MediaResource) resource;
			MediaLibrary medLib = mediaResource.getLibrary();
			// The resource needs a library with a non-null id and a non-null path, since writeUTF
			// cannot write null.
			String libId = medLib.getId();
			String path = mediaResource.getPath();
			
			out.writeInt(RESOURCE_REMOTE);
			out.writeUTF(libId);
			out.writeUTF(path);
			return ;
		}
		
		// Any other resource class aborts the write.
		throw new IllegalArgumentException("Unsupported resource type: "+resource.getClass());
	}
	
	/**
	 * Returns null only for RESOURCE_NULL; every other valid tag yields a DefaultMediaCrateEntry
	 * bound to the given crate.
	 */
	protected MediaCrateEntry readMediaCrateEntry(DataInput in, int version, MediaCrate crate) 
			throws IOException
	{
		Resource resource = null;		
		int type = in.readInt();
		switch (type) {
			case RESOURCE_NULL:
				return null;
			case RESOURCE_FILE:
				{
					String path = in.readUTF();
					File file = new File(path);
					resource = new FileResource(file);
					break;					
				}
			case RESOURCE_URL:
				{
					String s = in.readUTF();
					// A malformed string throws MalformedURLException, which is already an
					// IOException.
					URL url = new URL(s);
					resource = new URLResource(url);
					break;
				}
			case RESOURCE_URI:
				{
					String s = in.readUTF();
					try {
						URI uri = new URI(s);
						resource = new URIResource(uri);
					} catch (URISyntaxException use) {
						// Wrapping keeps the method's throws clause to IOException; only the text
						// of the original exception is kept, not the exception as a cause.
						throw new IOException(""+use);
					}
					break;
				}
			case RESOURCE_REMOTE:
				{
					String libId = in.readUTF();
					String path = in.readUTF();
					// Looked up in the context field, so the library must be registered there
					// before the entry is read, for example by readMediaLibraries.
					MediaLibrary remoteLib = this.context.getMediaLibrary(libId);
					if (remoteLib == null) {
						throw new IOException("Remote media library not found #"+libId+" for resource: "+path);
					}
					resource = new MediaResource(remoteLib, path);
					break;
				}
			default:
		    	throw new StreamCorruptedException("Invalid crate entry resource type: "+type);
		}
		
		return new DefaultMediaCrateEntry(crate, resource);		
	}
	
}
