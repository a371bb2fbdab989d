package com.dravivik.util.media.library.remote;

/**
 * Plain holder for a remote crate's id, name, description and read-only flag. Nothing is
 * validated: strings stay null and the flag false until set.
 */
public class RemoteMediaCrateInfo {

    private String remoteCrateId;
    private String remoteCrateName;
    private String remoteCrateDescr;
    private boolean remoteCrateReadOnly;

    /**
     * @return the remoteCrateId
     */
    public String getRemoteCrateId() {
        return remoteCrateId;
    }

    /**
     * @param remoteCrateId
     *            the remoteCrateId to set
     */
    public void setRemoteCrateId(String remoteCrateId) {
        this.remoteCrateId = remoteCrateId;
    }

    /**
     * @return the remoteCrateName
     */
    public String getRemoteCrateName() {
        return remoteCrateName;
    }

    /**
     * @param remoteCrateName
     *            the remoteCrateName to set
     */
    public void setRemoteCrateName(String remoteCrateName) {
        this.remoteCrateName = remoteCrateName;
    }

    /**
     * @return the remoteCrateDescr
     */
    public String getRemoteCrateDescr() {
        return remoteCrateDescr;
    }

    /**
     * @param remoteCrateDescr
     *            the remoteCrateDescr to set
     */
    public void setRemoteCrateDescr(String remoteCrateDescr) {
        this.remoteCrateDescr = remoteCrateDescr;
    }

    /**
     * @return the remoteCrateReadOnly
     */
    public boolean isRemoteCrateReadOnly() {
        return remoteCrateReadOnly;
    }

    /**
     * @param remoteCrateReadOnly
     *            the remoteCrateReadOnly to set
     */
    public void setRemoteCrateReadOnly(boolean remoteCrateReadOnly) {
        this.remoteCrateReadOnly = remoteCrateReadOnly;
    }
}
