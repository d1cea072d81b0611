/*
 * Sorts Attachment objects by attachment id from highest to lowest. Anything that is not an
 * Attachment fails the cast with ClassCastException.
 */
package com.ralnetix.service.soapclient;

import java.util.Comparator;

import com.ralnetix.service.soapclient.model.Attachment;

class DescendingFileComparator implements Comparator {

    public int compareByIdDesc(Attachment a1, Attachment a2) {
        return new Integer(a1.getAttachmentId()).compareTo(new Integer(a2.getAttachmentId())) * -1;
    }

    @Override
    public int compare(Object o1, Object o2) {
        return this.compareByIdDesc((Attachment) o1, (Attachment)o2);
    }

}
