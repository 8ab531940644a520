/*
 * Immutable issue record: the id goes to the superclass, and subject, message, type, priority and
 * status are fixed at construction with no setters. Type, priority and status are interfaces, so
 * each tracker supplies its own implementations, as the jira package does.
 */
package garnelio.osgi.jexlib.common.util.bugtracking;

import garnelio.osgi.jexlib.common.util.JexLibDataType;
import garnelio.osgi.jexlib.data.object.AbstractDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;

public class IssueDO<K> extends AbstractDataObject<K> {
    
    /**
     * No null checks are made, so any of these may be null.
     */
    private final String subject, message;
    private final IssueType type;
    private final IssuePriority priority;
    private final IssueStatus status;
    
    public IssueDO(K issueId, String subject, String message, IssueType type, IssuePriority priority, IssueStatus status) {
        // The key is handed to the superclass; this class keeps no field for it.
        super(issueId);
        this.subject = subject;
        this.message = message;
        this.type = type;
        this.priority = priority;
        this.status = status;
    }
    
    public String getSubject() {
        return subject;
    }
    
    public String getMessage() {
        return message;
    }
    
    public IssueType getType() {
        return type;
    }
    
    public IssuePriority getPriority() {
        return priority;
    }
    
    public IssueStatus getStatus() {
        return status;
    }
    
    @Override
    public GarnelioDataType getDataType() {
        return JexLibDataType.BUGTRACKER;
    }

}
