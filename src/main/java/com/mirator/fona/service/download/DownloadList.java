/*
 * Keeps an ordered list of download entries that Gson can write and read under the JSON keys in
 * the annotations. Each entry pairs a source URI and display text with an identifier, a target
 * file name and an expected length, and later gets an enqueue id and a status. Entries come in
 * through add or append and are read by index or through the custom iterator. The iterator
 * re-reads the backing list's size on every step, so entries added during a walk are also visited.
 */
package com.mirator.fona.service.download;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadList implements Iterable<DownloadList.Item> {

	/**
	 * The constructor sets this to an empty list, so a list built in code is never null here.
	 */
	@SerializedName("itemList")
	private List<Item> mItemList;

	/**
	 * One download entry. The constructor fills the descriptive fields, while status and enqueue
	 * stay 0 until DownloadService stores the DownloadManager id and the latest queried status.
	 */
	public class Item {
		@SerializedName("uri")
		private String mUri;
		@SerializedName("title")
		private String mTitle;
		@SerializedName("description")
		private String mDescription;
		@SerializedName("status")
		private int mStatus;
		@SerializedName("enqueue")
		private long mEnqueue;
		@SerializedName("filename")
		private String mFileName;
		@SerializedName("identifier")
		private String mIdentifier;
		/**
		 * Expected size, compared with the size of the file on disk in
		 * DownloadService.hasRunningDownloads.
		 */
		@SerializedName("fileLength")
		private double mFileLength;
		
		public Item(String uri, String title, String description, String identifier, String filename, double fileLength) {
			super();
			mUri = uri;
			mFileName = filename;
			mTitle = title;
			mDescription = description;
			mIdentifier = identifier;
			mFileLength = fileLength;
		}

		public String getUri() {
			return mUri;
		}

		public String getTitle() {
			return mTitle;
		}

		public String getDescription() {
			return mDescription;
		}

		public int getStatus() {
			return mStatus;
		}

		public void setStatus(int status) {
			mStatus = status;
		}

		public long getEnqueue() {
			return mEnqueue;
		}

		public void setEnqueue(long enqueue) {
			mEnqueue = enqueue;
		}

		public String getFileName() {
			return mFileName;
		}
		
		public void setFileName(String filename) {
			mFileName = filename;
		}

		public String getIdentifier() {
			return mIdentifier;
		}
		
		public void setIdentifier(String theIdentifier) {
			mIdentifier = theIdentifier;
		}
		
		public double getFileLength() {
			return mFileLength;
		}
	}

	public DownloadList() {
		super();
		mItemList = new ArrayList<>();
	}

	public void add(String uri, String title, String description, String identifier, String filename, double fileLength) {
		mItemList.add(new Item(uri, title, description, identifier, filename, fileLength));
	}
	
	/**
	 * Adds the same Item objects rather than copies, so a status or enqueue id set through one
	 * list is visible through the other.
	 */
	public void append(DownloadList theList) {
		for(Item anItem : theList) {
			mItemList.add(anItem);
		}
	}

	/**
	 * Items do not override equals, so this removes by identity and returns false if that exact
	 * object is absent.
	 */
	public boolean remove(Item anItem) {
		return mItemList.remove(anItem);
	}

	public int size() {
		return mItemList.size();
	}

	public boolean isEmpty() {
		return mItemList.isEmpty();
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
	 */
	public Item getItem(int index) {
		return mItemList.get(index);
	}

	@Override
	public Iterator<Item> iterator() {
		// Calling next past the end throws IndexOutOfBoundsException from the list, not
		// NoSuchElementException, so callers must check hasNext first.
		return new Iterator<DownloadList.Item>() {
			private int currentIndex = 0;

			@Override
			public boolean hasNext() {
				return currentIndex < mItemList.size();
			}

			@Override
			public Item next() {
				return mItemList.get(currentIndex++);
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}
}
