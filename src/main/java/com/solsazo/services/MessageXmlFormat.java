/*
 * Gathers the XML element names, attribute names and request path names that the client uses for
 * list sync, shared list and UPC lookup messages. RequestMessage holds one nested class per
 * request operation, with its path and the names that request carries. ReturnMessage holds the
 * names found in replies, including the pass/fail flag and the failure exception element. Many
 * values come from CommonXmlFormatConstants, so one change there renames the same attribute in
 * every message that refers to it.
 */
package com.solsazo.services;

public class MessageXmlFormat {
	
	/**
	 * Inside any nested class that declares its own ElementName, an unqualified ElementName means
	 * that nested field, so this root name must be written as MessageXmlFormat.ElementName there.
	 */
	public static String ElementName = "wrapper";//All message XML should have a root node
	public static class RequestMessage {
		/**
		 * A merge request carries the list's identity attributes plus a list content child and a
		 * conflict resolution child; its server ID attributes use the same common names as the
		 * download requests below.
		 */
		public static class MergeLocalToServer {
			public static String RequestUrlPath = "MergeLocalWithserverFromMobileServerCache";
			public static String ListNameAttribute = CommonXmlFormatConstants.ListName;			
			public static String ServerListCacheIDAttribute = CommonXmlFormatConstants.ListCacheID;
			public static String ServerListIDAttribute = CommonXmlFormatConstants.ListID;
			public static String CreatedByEmailAttribute = CommonXmlFormatConstants.CreatedByEmail;
			public static String ListTypeAttribute = CommonXmlFormatConstants.ListType;
			public static class ListContentElement {
				public static String ElementName = CommonXmlFormatConstants.ListContent;
			}
			public static class ConflictResolutionContentElement {
				public static String ElementName = "conflict_resolution";
			}			
		}

		public static class DownloadSingleSharedList {
			public static String RequestUrlPath = "DownloadSingleSharedListFromMobileServerCache";
			public static String ServerListIDAttribute = CommonXmlFormatConstants.ListID;
			public static String ServerListCacheIDAttribute = CommonXmlFormatConstants.ListCacheID;
		}

		/**
		 * Here the server ID attributes belong to a list child element rather than to the request
		 * itself as in DownloadSingleSharedList.
		 */
		public static class DownloadSharedLists {
			public static String RequestUrlPath = "DownloadSharedListsFromMobileServerCache";
			public static class ListElement {
				public static String ElementName = CommonXmlFormatConstants.List;
				public static String ServerListIDAttribute = CommonXmlFormatConstants.ListID;
				public static String ServerListCacheIDAttribute = CommonXmlFormatConstants.ListCacheID;		
			}
		}		

		public static class AddListToServer {
			public static String RequestUrlPath = "AddListToServerFromMobileServerCache";
			public static String ListNameAttribute = CommonXmlFormatConstants.ListName;
			public static String ListTypeAttribute = CommonXmlFormatConstants.ListType;
			public static String CreatedByEmailAttribute = CommonXmlFormatConstants.CreatedByEmail;
			public static class ListContentElement {
				public static String ElementName = CommonXmlFormatConstants.ListContent;
			}					
		}
		
		public static class GetSharedListsByConcurTripId {
			public static String RequestUrlPath = "GetSharedListsByConcurTripIdFromMobile";
			public static String ConcurTripIdAttribute = CommonXmlFormatConstants.ConcurTripId;
		}
		
		public static class GetSharedLists {
			public static String RequestUrlPath = "GetSharedListsFromMobile";
			public static String ListTypeAttribute = CommonXmlFormatConstants.ListType;
		}
	}

	public static class ReturnMessage {
		/**
		 * PassedConst and FailedConst are the two values paired with this flag attribute in a
		 * reply.
		 */
		public static String PassFailFlagAttribute = "is_passed";
		public static String PassedConst = "passed";
		public static String FailedConst = "faied";
		public static class UPCLookup {
			public static class UPCItemElement {
				public static String ElementName = "upc_item";
				public static String CurrencyAttribute = "currency";
				public static String PriceAttribute = "price";
				public static String ProductNameAttribute = "product_name";
				public static String ImageUrlAttribute = "image_url";
				public static String ProductUrlAttribute = "product_url";
				public static String SalePriceAttribute = "sale_price";
				public static String StoreNameAttribute = "store_name";
			}
		}

		public static class GetSharedLists {
			public static class ListElement {
				public static String ElementName = CommonXmlFormatConstants.List;
				public static String ListNameAttribute = CommonXmlFormatConstants.ListName;
				public static String CreatedByEmailAttribute = CommonXmlFormatConstants.CreatedByEmail;
				public static String ServerListIDAttribute = CommonXmlFormatConstants.ListID;
				public static String CurrentTimeStampAttribute = CommonXmlFormatConstants.CurrentTimeStamp;			
			}
		}		
		
		public static class ListContent {
			public static class ConflictContentElement {
				public static String ElementName = "merge_conflict";
			}

			public static class ListContentElement {
				public static String ElementName = CommonXmlFormatConstants.ListContent;
			}
			/**
			 * ListContent's own element takes the common list name, the same one
			 * GetSharedLists.ListElement uses, while its nested ListContentElement takes the list
			 * content name, so the two ElementName fields in this class differ.
			 */
			public static String ElementName = CommonXmlFormatConstants.List;
			public static String ListNameAttribute = CommonXmlFormatConstants.ListName;
			public static String CreatedByAttribute = CommonXmlFormatConstants.CreatedByEmail;
			public static String CreatedDateTimeAttribute = CommonXmlFormatConstants.CreatedDateTime;
			public static String CurrentTimeStampAttribute = CommonXmlFormatConstants.CurrentTimeStamp;
			public static String ServerListIDAttribute = CommonXmlFormatConstants.ListID;
			public static String ServerListCacheIDAttribute = CommonXmlFormatConstants.ListCacheID;			
		}
		
		public static class FaileMessage {
			public static class ExceptionElement {
				public static class UPCLookup {
					public static String NoUPCMatchException = "no_upc_maching_exception";
				}
				/**
				 * The DownloadSingleSharedList and DownloadSharedLists exception types hold the
				 * same string, so the value alone does not show which of the two requests failed.
				 */
				public static class DownloadSingleSharedList {
					public static String NoMatchingServerListIDException = "no_maching_server_list_id_exception";
				}
				public static class DownloadSharedLists {
					public static String NoMatchingServerListIDException = "no_maching_server_list_id_exception";
				}
				public static class MergeLocalWithServer {
					/**
					 * Merge and add share one duplicate name exception value from
					 * CommonXmlFormatConstants, each paired with the list name and creator email
					 * attribute names.
					 */
					public static String DuplicateNameException = CommonXmlFormatConstants.DuplicateNameException;
					public static String ListNameAttribute = CommonXmlFormatConstants.ListName;
					public static String CreatedByEmail = CommonXmlFormatConstants.CreatedByEmail;
					public static String NoMatchingServerListException = "no_maching_server_list_exception";
				}
				public static class AddListToServer {
					public static String DuplicateNameException = CommonXmlFormatConstants.DuplicateNameException;
					public static String ListNameAttribute = CommonXmlFormatConstants.ListName;
					public static String CreatedByEmail = CommonXmlFormatConstants.CreatedByEmail;
				}				
				/**
				 * A failure reply uses this element, with ExceptionTypeAttribute naming the
				 * exception type, such as one of the type constants above; FailMessageAttribute
				 * names a separate attribute for the failure message.
				 */
				public static String ElementName = "Exception";
				public static String ExceptionTypeAttribute = "exception_type";
			}
			public static String FailMessageAttribute = "faile_message";
		}
	}
}
