package compid.report.protgroup;

import compid.data.tuples.DatasetInfo;
import compid.data.tuples.ProteinHit;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.aavalla.utils.jobpool.parameters.SyncEnumSet;

/**
 * Contains one protein group (consisting of members and queries).
 *
 */
public final class ProtGroup {

	/**
	 * The counter is shared by all instances, so ids are drawn under this lock. Each new group
	 * gets a distinct default id until the counter wraps.
	 */
	private static final Object groupMemberIdCounterLock = new Object();
	private static long groupMemberIdCounter = Long.MIN_VALUE;

	/**
	 * Maps each member to the group id it was added with, and getOriginalGroupCount counts the
	 * distinct ids. ProtGroupMember does not override equals, so members are matched by identity.
	 */
	private Map<ProtGroupMember, Long> members = new HashMap<>(8);
	private final Set<Integer> memberDatasetIds;
	private final long defaultGroupMemberId;
	private boolean isComplete = false;

	public ProtGroup() {
		synchronized (groupMemberIdCounterLock) {
			// Resetting before the increment avoids overflow. After Long.MAX_VALUE the next id is
			// Long.MIN_VALUE + 1, the same as the very first one.
			if (groupMemberIdCounter == Long.MAX_VALUE) groupMemberIdCounter = Long.MIN_VALUE;
			defaultGroupMemberId = ++groupMemberIdCounter;
		}
		// Holds the dataset id of every member added, so hasMembersFrom is a set lookup instead of
		// a scan.
		this.memberDatasetIds = new HashSet<>(1, 1);
	}

	/**
	 * Creates a new protein group, which consists of the members in
	 * the given protein groups.
	 * @throws If one of the given protein groups is not marked complete.
	 */
	public ProtGroup(ProtGroup group1, ProtGroup group2) throws IllegalStateException {
		// The merged group takes a fresh id like any group. Inherited members keep the ids of
		// their source groups.
		this();

		try {
			for (ProtGroupMember member : group1.getMembers()) {
				// getMembers throws if a source group is not complete, and that exception is
				// rethrown below with a message about combining.
				addMember(member, group1.members.get(member));
			}
			for (ProtGroupMember member : group2.getMembers()) {
				addMember(member, group2.members.get(member));
			}
		} catch (IllegalStateException ex) {
			throw new IllegalStateException("Can not combine protein groups which are not marked complete.");
		}

		setComplete();
	}

	/**
	 * Adds a new member to the protein group.
	 * @return true if was a new member, false if was already added before.
	 * @throws IllegalStateException if protein group has been marked complete already.
	 */
	public final synchronized boolean addMember(ProtGroupMember member)
	 		throws IllegalStateException {
		return addMember(member, defaultGroupMemberId);
	}

	/*
	 * Adds the member specifying the id of the original group
	 * the member is inherited from.
	 */
	private final synchronized boolean addMember(ProtGroupMember member, long groupId)
			throws IllegalStateException {
		if (isComplete) {
			throw new IllegalStateException("Can not add members to a protein group which is already marked complete.");
		}
		memberDatasetIds.add( member.getDatasetId() );
		// A member already present stays, but its group id is replaced by the new one, and false
		// is returned.
		return members.put(member, groupId) == null;
	}

	/**
	 * Get members of the protein group.
	 * @throws If the group hasn't been marked complete.
	 */
	public final synchronized Set<ProtGroupMember> getMembers() throws IllegalStateException {
		if (!isComplete) {
			throw new IllegalStateException("Protein group must be marked complete before retrieving it's members.");
		}
		// After setComplete this is a key view of an unmodifiable map, so members cannot be added
		// or removed through it.
		return this.members.keySet();
	}

	/**
	 * Use this to filter out protein entries from a group according to
	 * origin dataset.
	 * @return A new, complete ProtGroup containing the matching members.
	 * @throws If the (original) protein group has not been marked complete.
	 */
	public final synchronized ProtGroup getSubGroup(
			SyncEnumSet<ProteinHit.GroupMemberStatus> statuses, Set<Integer> datasetIds)
		throws IllegalStateException {
		ProtGroup pg = new ProtGroup();
		for (ProtGroupMember prot : getMembers()) {
			if (datasetIds.contains(prot.getDatasetId())) {
				// The stored id is passed along, so the sub-group can still tell original groups
				// apart.
				pg.addMember(prot, members.get(prot));
			}
		}
		// setComplete rejects an empty group, so an empty result is marked complete directly. Its
		// map stays unwrapped, but addMember still refuses because the flag is set.
		if (pg.members.isEmpty()) pg.isComplete = true;
		else pg.setComplete();
		return pg;
	}

	/**
	 * Returns number of original protein groups this protein group combines.
	 */
	public final int getOriginalGroupCount() {
		// Example: members stored with ids 5, 5 and 9 give 2.
		HashSet<Long> uniqueGroupIds = new HashSet<Long>(members.values());
		return uniqueGroupIds.size();
	}

	/**
	 * Marks the protein group complete.
	 * After being marked complete, new members can't be added anymore.
	 * @throws on an empty protein group.
	 */
	public final synchronized void setComplete() throws IllegalStateException {
		if (members.isEmpty()) {
			throw new IllegalStateException("Protein group must contain at least one protein before it can be set complete.");
		}
		// Wrapped before the flag is set, so every later getMembers view is read-only.
		members = Collections.unmodifiableMap(members);
		isComplete = true;
	}

	/**
	 * Returns true if the protein group is marked complete
	 * (set by calling {@link ProtGroup#setComplete()}.
	 */
	public final synchronized boolean isComplete() {
		return isComplete;
	}

	/**
	 * @param dataset Dataset which must have it's primary key set valid.
	 * @return If at least one group member in the protein group is from
	 * the given dataset.
	 * @throws IllegalArgumentException If the dataset argument is not valid.
	 */
	public final synchronized boolean hasMembersFrom(DatasetInfo dataset)
			throws IllegalArgumentException {
		// Primary keys below 1 are taken as unset.
		if (dataset.getPrimaryKey() < 1) {
			throw new IllegalArgumentException("Dataset must have it's primary key set");
		}
		return memberDatasetIds.contains(dataset.getPrimaryKey());
	}

	/**
	 * @return true if this group has members from any of the given datasets.
	 * @throws IllegalArgumentException on any invalid dataset.
	 */
	public final synchronized boolean hasMembersFromAny(Collection<DatasetInfo> datasets)
			throws IllegalArgumentException {
		for (DatasetInfo dataset : datasets) {
			if (hasMembersFrom(dataset)) return true;
		}
		return false;
	}

}
