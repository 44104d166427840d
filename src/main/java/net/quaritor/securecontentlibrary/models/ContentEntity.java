/*
 * Common model for a stored folder or file: identity fields, repository link, times, size and
 * display text, plus alias accessors that read and write those same fields. equals decides
 * sameness from the two runtime classes, the argument's repository type, the URIs and then the
 * repository ids; compareTo orders entities by name ignoring case.
 */
package net.quaritor.securecontentlibrary.models;

import java.io.Serializable;
import java.util.Date;
import app.remote.model.Repository;

public class ContentEntity implements Comparable<ContentEntity>, Serializable {
	
	private int entityId;
	private String parentId;
	private long modifiedTime;
	private String name;
	private Repository repository;
	private String uri;
	private long creationTime;
	private long size;
	private String modifiedBy;
	private String description;
	private String mappingUri;
	private int uriDepth;
	private String owner;
	private Float version;
	private boolean favorite;
	private boolean available;
	private long recordInsertionTime;
	private String title;

	private boolean isNextCloud(RepositoryType type) {
		// True only for the NEXT_CLOUD type; a null type gives false.
		return RepositoryType.NEXT_CLOUD.equals(type);
	}

	/**
	 * Equality depends on both runtime classes. Two ContentSource objects compare mapping URIs,
	 * two ContentInfo objects compare URIs, and any other pair is never equal. For a NEXT_CLOUD
	 * repository on the argument the comparison is case-sensitive; otherwise case is ignored. An
	 * argument without a repository is compared ignoring case and its URI match alone decides.
	 */
	@Override
	public boolean equals(Object o) {
		boolean instanceOfContentInfo = o instanceof RepoFile;
		boolean instanceOfContentSource = o instanceof Folder;
		if (o != null && o instanceof ContentEntity) {
			boolean isSameEntity = false;
			ContentEntity contentEntity = (ContentEntity) o;
			// The argument's repository, not this entity's, picks whether the URI comparison below
			// ignores case.
			boolean isNextCloud = contentEntity.getRepository() != null
					&& isNextCloud(contentEntity.getRepository().getType());

			// Example: mapping URIs "/Docs" and "/docs" match only when the argument's repository
			// is not NEXT_CLOUD. For a Folder compared with a RepoFile neither branch applies and
			// isSameEntity stays false.
			if (isNextCloud) {
				if (instanceOfContentSource && this instanceof Folder) {
					isSameEntity = contentEntity.getMappingUri().equals(getMappingUri());
				} else if (instanceOfContentInfo && this instanceof RepoFile) {
					isSameEntity = contentEntity.getUri().equals(getUri());
				}
			} else {
				if (instanceOfContentSource && this instanceof Folder) {
					isSameEntity = contentEntity.getMappingUri().equalsIgnoreCase(getMappingUri());
				} else if (instanceOfContentInfo && this instanceof RepoFile) {
					isSameEntity = contentEntity.getUri().equalsIgnoreCase(getUri());
				}
			}

			// The prefix test applies only to an argument that is not a RepoFile and has a URI;
			// such an argument whose URI lacks the fixed prefix is judged by the URI match alone,
			// as is an argument without a repository.
			boolean uriCheckFailed = contentEntity.getUri() != null && !instanceOfContentInfo &&
					!contentEntity.getUri().startsWith("!!!! <. **&&SCL&&** .> !!!!");

			if (contentEntity.getRepository() == null || uriCheckFailed) {
				return isSameEntity;
			} else if (isSameEntity && contentEntity.getRepository().getRepositoryId().equals(getRepository().getRepositoryId()))
				return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Every entity returns the same hash, which stays consistent with an equals that ignores
		// case and depends on several fields; hashed sets and maps then decide every lookup
		// through equals.
		return 1;
	}

	@Override
	public int compareTo(ContentEntity another) {
		
		if(another != null) {
			// Names are lower-cased before comparing, so "b" and "B" compare as equal while "a"
			// sorts before both; a null argument also gives 0.
			return getName().toLowerCase().compareTo(another.getName().toLowerCase());
		}
		
		return 0;
	}

	public Date getCreationDate() {
		// Builds a new Date from the stored millisecond value on each call, so changing the
		// returned Date leaves the entity unchanged.
		return new Date(creationTime);
	}

	public long getCreationTime() {
		return creationTime;
	}

	public String getDescription() {
		return description;
	}
	
	public String getTitle() {
		return title;
	}


	public int getEntityId() {
		return entityId;
	}


	public long getSize() {
		return size;
	}

	public String getMappingUri() {
		return mappingUri;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public Date getModifiedDate() {
		return new Date(modifiedTime);
	}

	public long getModifiedTime() {
		return modifiedTime;
	}


	public String getName() {
		return name;
	}


	public String getOwner() {
		return owner;
	}


	public String getParentId() {
		return parentId;
	}


	public long getRecordInsertionTime() {
		return recordInsertionTime;
	}


	public Repository getRepository() {
		return repository;
	}

	public String getFullPath() {
		// Example: uri "docs", a repository id that prints as 7 and name "a.txt" give
		// "docs/7/a.txt"; a null uri or name shows up as the text "null".
		return getUri() + "/" + getRepository().getRepositoryId() + "/" + getName();
	}

	public String getUri() {
		return uri;
	}


	public int getUriDepth() {
		return uriDepth;
	}


	public Float getVersion() {
		return version;
	}


	public boolean isFavorite() {
		return favorite;
	}

	public boolean isAvailable() {
		return available;
	}
	
	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setMappingUri(String mappingUri) {
		this.mappingUri = mappingUri;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}
	
	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setRecordInsertionTime(long recordInsertionTime) {
		this.recordInsertionTime = recordInsertionTime;
	}

	public void setRepository(Repository repository) {
		this.repository = repository;
	}


	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setUriDepth(int uriDepth) {
		this.uriDepth = uriDepth;
	}


	public void setVersion(Float version) {
		this.version = version;
	}

	// Other names callers use for the fields above: the id is the entity id, the path the mapping
	// uri, the parent path the parent id and the remote id (a Box folder id) the title.

	public int getId() {
		return entityId;
	}

	public void setId(int id) {
		this.entityId = id;
	}

	public String getPath() {
		return mappingUri;
	}

	public void setPath(String path) {
		this.mappingUri = path;
	}

	public String getUrl() {
		return uri;
	}

	public String getParentPath() {
		return parentId;
	}

	public void setParentPath(String parentPath) {
		this.parentId = parentPath;
	}

	public long getCreatedTime() {
		return creationTime;
	}

	public void setCreatedTime(long createdTime) {
		this.creationTime = createdTime;
	}

	public Date getCreatedDate() {
		// Same value as getCreationDate, a new Date on each call.
		return getCreationDate();
	}

	public long getLastModified() {
		return modifiedTime;
	}

	public String getRemoteId() {
		return title;
	}

	public void setRemoteId(String remoteId) {
		this.title = remoteId;
	}


	@Override
	public String toString() {
		// Leaves out size, availability and title, so two entities that print alike can still
		// differ in those fields.
		return "ContentEntity{" +
				"id=" + entityId +
				", parentId='" + parentId + '\'' +
				", modifiedTime=" + modifiedTime +
				", name='" + name + '\'' +
				", repository=" + repository +
				", uri='" + uri + '\'' +
				", creationTime=" + creationTime +
				", modifiedBy='" + modifiedBy + '\'' +
				", description='" + description + '\'' +
				", mappingUri='" + mappingUri + '\'' +
				", uriDepth=" + uriDepth +
				", owner='" + owner + '\'' +
				", version=" + version +
				", isFavorite=" + favorite +
				", recordInsertionTime=" + recordInsertionTime +
				'}';
	}
}
