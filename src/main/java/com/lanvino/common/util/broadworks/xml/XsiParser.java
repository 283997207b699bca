/*
 * Turns XML response bodies from the Xsi service into the project's model objects, one public
 * static method per document type. Each method builds a fresh android.sax element tree under the
 * namespace in URL and registers listeners that copy element text into a result object or into a
 * scratch object. It then runs Xml.parse once and returns the result. Repeated elements are filled
 * through one scratch instance that is copied into a list or container when the element closes.
 * All listeners must be registered before Xml.parse runs, since they fire only during that call;
 * no state is shared between calls.
 */
package com.lanvino.common.util.broadworks.xml;

import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import com.lanvino.common.util.broadworks.object.BroadWorksAnywhere;
import com.lanvino.common.util.broadworks.object.BroadWorksAnywhereLocation;
import com.lanvino.common.util.broadworks.object.BroadworksContact;
import com.lanvino.common.util.broadworks.object.CallForwardingAlways;
import com.lanvino.common.util.broadworks.object.CallForwardingBusy;
import com.lanvino.common.util.broadworks.object.CallForwardingNoAnswer;
import com.lanvino.common.util.broadworks.object.CallLogs;
import com.lanvino.common.util.broadworks.object.CallLogsEntry;
import com.lanvino.common.util.broadworks.object.CriteriaActivation;
import com.lanvino.common.util.broadworks.object.DoNotDisturb;
import com.lanvino.common.util.broadworks.object.EnhancedCallLogs;
import com.lanvino.common.util.broadworks.object.EnhancedCallLogsEntry;
import com.lanvino.common.util.broadworks.object.Enterprise;
import com.lanvino.common.util.broadworks.object.EnterpriseDirectory;
import com.lanvino.common.util.broadworks.object.Entry;
import com.lanvino.common.util.broadworks.object.ErrorInfo;
import com.lanvino.common.util.broadworks.object.Location;
import com.lanvino.common.util.broadworks.object.Locations;
import com.lanvino.common.util.broadworks.object.Personal;
import com.lanvino.common.util.broadworks.object.RemoteOffice;
import com.lanvino.common.util.broadworks.object.Service;
import com.lanvino.common.util.broadworks.object.SimRingLocation;
import com.lanvino.common.util.broadworks.object.SimRingLocations;
import com.lanvino.common.util.broadworks.object.SimultaneousRingPersonal;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * Holds only static methods and one constant; each method creates its own element tree and scratch
 * objects, so one parse cannot see another's data.
 */
public class XsiParser {

	// XML namespace of all Xsi elements
	private static final String URL = "http://schema.broadsoft.com/xsi";

	/**
	 * Returns one Service per service element directly under a Services root, in document order; a
	 * root with no service children gives an empty list, not null.
	 */
	public static ArrayList<Service> parseAvailableServices(String xml)
			throws Exception {
		final ArrayList<Service> services = new ArrayList<>();
		// Scratch object filled by the name and uri listeners below and copied at the end of each
		// service element.
		final Service service = new Service();

		RootElement root = new RootElement(URL, "Services");
		final Element serviceElement = root.getChild(URL, "service");
		serviceElement.getChild(URL, "name").setEndTextElementListener(
				service::setName);
		serviceElement.getChild(URL, "uri").setEndTextElementListener(
				service::setUri);

		// For two services, A with uri u1 then B with no uri, the first clone holds A and u1;
		// after the reset the second clone holds B and whatever reset leaves in uri, never u1.
		serviceElement.setEndElementListener(() -> {
			services.add(service.clone());
			service.reset();
		});

		// Listeners fire synchronously inside this call, so the list is complete on return;
		// malformed XML or an exception thrown by a listener ends the parse and propagates to the
		// caller.
		Xml.parse(new ByteArrayInputStream(xml.getBytes()),
				XsiNames.XML_ENCODING, root.getContentHandler());

		return services;
	}

	/**
	 * Fills a single BroadWorksAnywhere from its root flag and the location elements under
	 * locations; elements this tree does not register are passed over.
	 */
	public static BroadWorksAnywhere parseBroadWorksAnywhere(String xml)
			throws Exception {
		final BroadWorksAnywhere bwa = new BroadWorksAnywhere();

		RootElement root = new RootElement(URL, "BroadWorksAnywhere");

		// Boolean.valueOf yields true only for the text true in any letter case, so values such as
		// 1, yes or an empty element all become false.
		root.getChild(URL, "alertAllLocationsForClickToDialCalls").setEndTextElementListener(value -> bwa.setAlertAllLocationsForClickToDialCalls(Boolean.valueOf(value)));

		Locations locs = new Locations();
		// The Locations container is attached before parsing, so the result carries an empty
		// container when the XML has no location elements.
		bwa.setLocations(locs);
		final Location loc = new Location();
		// Only location elements nested as root, then locations, then location match this chain; a
		// location placed elsewhere fires no listener.
		final Element locElement = root.getChild(URL, "locations").getChild(URL, "location");
		locElement.getChild(URL, "locationUri").setEndTextElementListener(
				loc::setLocationUri);
		locElement.getChild(URL, "phoneNumber").setEndTextElementListener(
				loc::setPhoneNumber);
		locElement.getChild(URL, "active").setEndTextElementListener(value -> loc.setActive(Boolean.valueOf(value)));

		locElement.getChild(URL, "description").setEndTextElementListener(
				loc::setDescription);

		// The same scratch Location is reused for every location element, so a copy is stored
		// rather than the instance itself, and the reset keeps its values out of the next location.
		locElement.setEndElementListener(() -> {
			locs.addLocation(loc.clone());
			loc.reset();
		});

		Xml.parse(new ByteArrayInputStream(xml.getBytes()),
				XsiNames.XML_ENCODING, root.getContentHandler());

		return bwa;
	}

	/**
	 * Reads one location's settings, all children of the root, plus an optional nested
	 * criteriaActivation block.
	 */
	public static BroadWorksAnywhereLocation parseBroadWorksAnywhereLocation(String xml)
			throws Exception {
		final BroadWorksAnywhereLocation bwal = new BroadWorksAnywhereLocation();

		RootElement root = new RootElement(URL, "BroadWorksAnywhereLocation");

		root.getChild(URL, "phoneNumber").setEndTextElementListener(
				bwal::setPhoneNumber);
		root.getChild(URL, "description").setEndTextElementListener(
				bwal::setDescription);
		root.getChild(URL, "active").setEndTextElementListener(value -> bwal.setActive(Boolean.valueOf(value)));

		root.getChild(URL, "outboundAlternateNumber").setEndTextElementListener(
				bwal::setOutboundAlternateNumber);
		root.getChild(URL, "broadworksCallControl").setEndTextElementListener(value -> bwal.setBroadworksCallControl(Boolean.valueOf(value)));

		root.getChild(URL, "useDiversionInhibitor").setEndTextElementListener(value -> bwal.setUseDiversionInhibitor(Boolean.valueOf(value)));

		root.getChild(URL, "answerConfirmationRequired").setEndTextElementListener(value -> bwal.setAnswerConfirmationRequired(Boolean.valueOf(value)));

		// One CriteriaActivation instance serves the whole parse; it is not copied, so the object
		// attached to the result is this same instance.
		final CriteriaActivation ca = new CriteriaActivation();
		final Element criteriaActivation = root.getChild(URL, "criteriaActivation");
		criteriaActivation.getChild(URL, "criteriaName").setEndTextElementListener(
				ca::setCriteriaName);
		criteriaActivation.getChild(URL, "active").setEndTextElementListener(value -> ca.setActive(Boolean.valueOf(value)));

		criteriaActivation.getChild(URL, "uri").setEndTextElementListener(
				ca::setUri);

		// setCriteriaActivation runs only if a criteriaActivation element actually closes; without
		// one, the result keeps whatever value BroadWorksAnywhereLocation starts with. If several
		// appear, their values all land in the same ca, later ones overwriting earlier ones.
		criteriaActivation.setEndElementListener(() -> {
			bwal.setCriteriaActivation(ca);
		});

		Xml.parse(new ByteArrayInputStream(xml.getBytes()),
				XsiNames.XML_ENCODING, root.getContentHandler());

		return bwal;
	}

	/**
	 * Fields whose elements are absent are left untouched, so they keep the values
	 * CallForwardingAlways starts with.
	 */
	public static CallForwardingAlways parseCallForwardingAlways(String xml)
			throws Exception {
		final CallForwardingAlways cfa = new CallForwardingAlways();

		RootElement root = new RootElement(URL, "CallForwardingAlways");

		root.getChild(URL, "active").setEndTextElementListener(value -> cfa.setActive(Boolean.valueOf(value)));

		root.getChild(URL, "forwardToPhoneNumber").setEndTextElementListener(
				cfa::setForwardToPhoneNumber);
		root.getChild(URL, "ringSplash").setEndTextElementListener(value -> cfa.setRingSplash(Boolean.valueOf(value)));

		Xml.parse(new ByteArrayInputStream(xml.getBytes()),
				XsiNames.XML_ENCODING, root.getContentHandler());

		return cfa;
	}

	public static CallForwardingBusy parseCallForwardingBusy(String xml)
			throws Exception {
		final CallForwardingBusy cfb = new CallForwardingBusy();

		RootElement root = new RootElement(URL, "CallForwardingBusy");

		root.getChild(URL, "active").setEndTextElementListener(value -> cfb.setActive(Boolean.valueOf(value)));

		root.getChild(URL, "forwardToPhoneNumber").setEndTextElementListener(
				cfb::setForwardToPhoneNumber);

		Xml.parse(new ByteArrayInputStream(xml.getBytes()),
				XsiNames.XML_ENCODING, root.getContentHandler());

		return cfb;
	}

	/**
	 * Same shape as the other forwarding parsers, plus numberOfRings.
	 */
	public static CallForwardingNoAnswer parseCallForwardingNoAnswer(String xml)
			throws Exception {
		final CallForwardingNoAnswer cfna = new CallForwardingNoAnswer();

		RootElement root = new RootElement(URL, "CallForwardingNoAnswer");

		root.getChild(URL, "active").setEndTextElementListener(value -> cfna.setActive(Boolean.valueOf(value)));

		root.getChild(URL, "forwardToPhoneNumber").setEndTextElementListener(
				cfna::setForwardToPhoneNumber);
		// numberOfRings is handed over as raw text; no numeric parsing happens here, so
		// non-numeric text causes no error in this method.
		root.getChild(URL, "numberOfRings").setEndTextElementListener(
				cfna::setNumberOfRings);

		Xml.parse(new ByteArrayInputStream(xml.getBytes()),
				XsiNames.XML_ENCODING, root.getContentHandler());

		return cfna;
	}

	/**
	 * Reads the two flags; any text other than true in some letter case gives false.
	 */
	public static DoNotDisturb parseDoNotDisturb(String xml) throws Exception {
		final DoNotDisturb dnd = new DoNotDisturb();

		RootElement root = new RootElement(URL, "DoNotDisturb");

		root.getChild(URL, "active").setEndTextElementListener(value -> dnd.setActive(Boolean.valueOf(value)));

		root.getChild(URL, "ringSplash").setEndTextElementListener(value -> dnd.setRingSplash(Boolean.valueOf(value)));

		Xml.parse(new ByteArrayInputStream(xml.getBytes()),
				XsiNames.XML_ENCODING, root.getContentHandler());

		return dnd;
	}

	/**
	 * remoteOfficeNumber is stored as text exactly as the element body gives it.
	 */
	public static RemoteOffice parseRemoteOffice(String xml) throws Exception {
		final RemoteOffice ro = new RemoteOffice();

		RootElement root = new RootElement(URL, "RemoteOffice");

		root.getChild(URL, "active").setEndTextElementListener(value -> ro.setActive(Boolean.valueOf(value)));

		root.getChild(URL, "remoteOfficeNumber").setEndTextElementListener(
				ro::setRemoteOfficeNumber);

		Xml.parse(new ByteArrayInputStream(xml.getBytes()),
				XsiNames.XML_ENCODING, root.getContentHandler());

		return ro;
	}

	/**
	 * Reads the root settings and every simRingLocation under simRingLocations into a
	 * SimRingLocations container that is attached before parsing, so it exists even when empty.
	 */
	public static SimultaneousRingPersonal parseSimultaneousRingPersonal(
			String xml) throws Exception {
		final SimultaneousRingPersonal srp = new SimultaneousRingPersonal();

		RootElement root = new RootElement(URL, "SimultaneousRingPersonal");

		root.getChild(URL, "active").setEndTextElementListener(value -> srp.setActive(Boolean.valueOf(value)));

		root.getChild(URL, "incomingCalls").setEndTextElementListener(
				srp::setIncomingCalls);

		SimRingLocations srl = new SimRingLocations();
		srp.setSimRingLocations(srl);

		final SimRingLocation loc = new SimRingLocation();
		final Element simRingLocations = root.getChild(URL, "simRingLocations");
		final Element simRingLocation = simRingLocations.getChild(URL, "simRingLocation");
		simRingLocation.getChild(URL, "address").setEndTextElementListener(
				loc::setAddress);
		simRingLocation.getChild(URL, "answerConfirmationRequired")
				.setEndTextElementListener(value -> loc.setAnswerConfirmationRequired(Boolean.valueOf(value)));

		// A copy is stored so that later simRingLocation elements, which write into the same loc,
		// do not alter entries already added.
		simRingLocation.setEndElementListener(() -> {
			srl.addSimRingLocation(loc.clone());
		});

		Xml.parse(new ByteArrayInputStream(xml.getBytes()),
				XsiNames.XML_ENCODING, root.getContentHandler());

		return srp;
	}
	
	/**
	 * Builds three lists, placed, received and missed, each attached to the result before parsing
	 * so all three are present even if a section is missing from the XML.
	 */
	public static CallLogs parseBasicCallLogs(String xml) throws Exception {
		final CallLogs callLogs = new CallLogs();
		RootElement root = new RootElement(URL, "CallLogs");
		
		ArrayList<CallLogsEntry> placed = new ArrayList<>();
		callLogs.setPlaced(placed);
		// Each call to the helper gets its own scratch entry, so listeners for different sections
		// never write into the same object.
		parseBasicCallLogSection(placed, root.getChild(URL, "placed"));
		
		ArrayList<CallLogsEntry> received = new ArrayList<>();
		callLogs.setReceived(received);
		parseBasicCallLogSection(received, root.getChild(URL, "received"));

		ArrayList<CallLogsEntry> missed = new ArrayList<>();
		callLogs.setMissed(missed);
		parseBasicCallLogSection(missed, root.getChild(URL, "missed"));

		Xml.parse(new ByteArrayInputStream(xml.getBytes()),
				XsiNames.XML_ENCODING, root.getContentHandler());
		return callLogs;
	}
	
	/**
	 * Registers listeners for callLogsEntry children of the given section. Entries are added to
	 * calllogs during Xml.parse, not when this method returns. It declares Exception but throws
	 * nothing itself.
	 */
	private static void parseBasicCallLogSection(final ArrayList<CallLogsEntry> calllogs, Element section) throws Exception {
		final CallLogsEntry callLog = new CallLogsEntry();
		final Element callLogsEntry = section.getChild(URL, "callLogsEntry");
		callLogsEntry.getChild(URL, "countryCode").setEndTextElementListener(
				callLog::setCountryCode);
		callLogsEntry.getChild(URL, "phoneNumber").setEndTextElementListener(
				callLog::setPhoneNumber);
		callLogsEntry.getChild(URL, "name").setEndTextElementListener(
				callLog::setName);
		// time and the other entry fields are stored as raw text; no date or number conversion
		// happens for basic logs.
		callLogsEntry.getChild(URL, "time").setEndTextElementListener(
				callLog::setTime);
		callLogsEntry.getChild(URL, "callLogId").setEndTextElementListener(
				callLog::setCallLogId);
		// The copy is taken after all child text listeners of this entry have run, because the end
		// event of callLogsEntry comes after its children close.
		callLogsEntry.setEndElementListener(() -> {
			calllogs.add(callLog.clone());
			callLog.reset();
		});
	}

	/**
	 * Works like parseBasicCallLogs but with paging counters and extended entries holding many
	 * more fields.
	 */
	public static EnhancedCallLogs parseEnhancedCallLogs(String xml)
			throws Exception {
		final EnhancedCallLogs callLogs = new EnhancedCallLogs();

		RootElement root = new RootElement(URL, "EnhancedCallLogs");

		// Integer.valueOf throws NumberFormatException for empty or non-numeric text; it escapes
		// from the listener and aborts the whole parse, so no partial result is returned.
		root.getChild(URL, "startIndex").setEndTextElementListener(value -> callLogs.setStartIndex(Integer.valueOf(value)));
		root.getChild(URL, "numberOfRecords").setEndTextElementListener(value -> callLogs.setNumberOfRecords(Integer.valueOf(value)));

		ArrayList<EnhancedCallLogsEntry> placed = new ArrayList<>();
		callLogs.setPlaced(placed);
		parseEnhancedCallLogSection(placed, root.getChild(URL, "placed"));

		ArrayList<EnhancedCallLogsEntry> received = new ArrayList<>();
		callLogs.setReceived(received);
		parseEnhancedCallLogSection(received, root.getChild(URL, "received"));

		ArrayList<EnhancedCallLogsEntry> missed = new ArrayList<>();
		callLogs.setMissed(missed);
		parseEnhancedCallLogSection(missed, root.getChild(URL, "missed"));

		Xml.parse(new ByteArrayInputStream(xml.getBytes()),
				XsiNames.XML_ENCODING, root.getContentHandler());
		return callLogs;
	}
	
	/**
	 * Registers listeners for enhancedCallLogsExtendedEntry children of one section; entries reach
	 * calllogs only while Xml.parse runs.
	 */
	private static void parseEnhancedCallLogSection(final ArrayList<EnhancedCallLogsEntry> calllogs, Element section) throws Exception {
		final EnhancedCallLogsEntry callLog = new EnhancedCallLogsEntry();
		// Only this element name is matched inside each section, so entries under any other name
		// are ignored.
		final Element entry = section.getChild(URL, "enhancedCallLogsExtendedEntry");

		entry.getChild(URL, "countryCode").setEndTextElementListener(callLog::setCountryCode);
		entry.getChild(URL, "callLogId").setEndTextElementListener(callLog::setCallLogId);
		entry.getChild(URL, "callId").setEndTextElementListener(callLog::setCallId);
		entry.getChild(URL, "subscriberType").setEndTextElementListener(callLog::setSubscriberType);
		entry.getChild(URL, "dialedNumber").setEndTextElementListener(callLog::setDialedNumber);
		entry.getChild(URL, "calledNumber").setEndTextElementListener(callLog::setCalledNumber);
		entry.getChild(URL, "callingAssertedNumber").setEndTextElementListener(callLog::setCallingAssertedNumber);
		entry.getChild(URL, "callingPresentationNumber").setEndTextElementListener(callLog::setCallingPresentationNumber);
		entry.getChild(URL, "callingPresentationNumberSource").setEndTextElementListener(callLog::setCallingPresentationNumberSource);
		entry.getChild(URL, "callingPresentationName").setEndTextElementListener(callLog::setCallingPresentationName);
		entry.getChild(URL, "callingPresentationIndicator").setEndTextElementListener(callLog::setCallingPresentationIndicator);
		entry.getChild(URL, "calledGroupId").setEndTextElementListener(callLog::setCalledGroupId);
		entry.getChild(URL, "connectedNumber").setEndTextElementListener(callLog::setConnectedNumber);
		entry.getChild(URL, "connectedName").setEndTextElementListener(callLog::setConnectedName);
		entry.getChild(URL, "connectedPresentationIndicator").setEndTextElementListener(callLog::setConnectedPresentationIndicator);
		entry.getChild(URL, "typeOfNetwork").setEndTextElementListener(callLog::setTypeOfNetwork);
		entry.getChild(URL, "callCategory").setEndTextElementListener(callLog::setCallCategory);
		entry.getChild(URL, "basicCallType").setEndTextElementListener(callLog::setBasicCallType);
		entry.getChild(URL, "time").setEndTextElementListener(callLog::setTime);
		entry.getChild(URL, "startTime").setEndTextElementListener(callLog::setStartTime);
		entry.getChild(URL, "answerTime").setEndTextElementListener(callLog::setAnswerTime);
		entry.getChild(URL, "releaseTime").setEndTextElementListener(callLog::setReleaseTime);
		entry.getChild(URL, "detachedTime").setEndTextElementListener(callLog::setDetachedTime);
		entry.getChild(URL, "serviceInvocationDisposition").setEndTextElementListener(callLog::setServiceInvocationDisposition);
		entry.getChild(URL, "serviceInvocationDialedNumber").setEndTextElementListener(callLog::setServiceInvocationDialedNumber);
		entry.getChild(URL, "serviceInvocationCalledNumber").setEndTextElementListener(callLog::setServiceInvocationCalledNumber);
		entry.getChild(URL, "serviceInvocationBasicCallType").setEndTextElementListener(callLog::setServiceInvocationBasicCallType);
		entry.getChild(URL, "serviceInvocationCalledDirectoryName").setEndTextElementListener(callLog::setServiceInvocationCalledDirectoryName);
		entry.getChild(URL, "serviceInvocationCalledGroupId").setEndTextElementListener(callLog::setServiceInvocationCalledGroupId);
		entry.getChild(URL, "callAuthorizationCode").setEndTextElementListener(callLog::setCallAuthorizationCode);

		// Copy then reset, so each list element is independent and a field absent from one entry
		// does not inherit the previous entry's text.
		entry.setEndElementListener(() -> {
			calllogs.add(callLog.clone());
			callLog.reset();
		});
	}

	/**
	 * Reads the paging counters and every entry element into the Personal result.
	 */
	public static Personal parsePersonal(String xml) throws Exception {
		final Personal personal = new Personal();

		RootElement root = new RootElement(URL, "Personal");

		// A non-numeric counter, including an empty element, throws NumberFormatException from
		// inside the parse.
		root.getChild(URL, "startIndex").setEndTextElementListener(value -> personal.setStartIndex(Integer.valueOf(value)));

		root.getChild(URL, "numberOfRecords").setEndTextElementListener(value -> personal.setNumberOfRecords(Integer.valueOf(value)));

		root.getChild(URL, "totalAvailableRecords").setEndTextElementListener(value -> personal.setTotalAvailableRecords(Integer.valueOf(value)));

		final Entry entry = new Entry();
		final Element entryElement = root.getChild(URL, "entry");
		entryElement.getChild(URL, "name").setEndTextElementListener(
				entry::setName);
		entryElement.getChild(URL, "number").setEndTextElementListener(
				entry::setNumber);

		// A copy is added so later entry elements, which write into the same scratch entry, leave
		// earlier ones unchanged.
		entryElement.setEndElementListener(() -> {
			personal.addEntry(entry.clone());
		});

		Xml.parse(new ByteArrayInputStream(xml.getBytes()),
				XsiNames.XML_ENCODING, root.getContentHandler());

		return personal;
	}

	/**
	 * Reads the paging counters and one BroadworksContact per directoryDetails element; the
	 * EnterpriseDirectory is attached before parsing, so it exists even with no contacts.
	 */
	public static Enterprise parseEnterprise(String xml) throws Exception {
		final Enterprise enterprise = new Enterprise();

		RootElement root = new RootElement(URL, "Enterprise");

		root.getChild(URL, "startIndex").setEndTextElementListener(value -> enterprise.setStartIndex(Integer.valueOf(value)));

		root.getChild(URL, "numberOfRecords").setEndTextElementListener(value -> enterprise.setNumberOfRecords(Integer.valueOf(value)));

		root.getChild(URL, "totalAvailableRecords").setEndTextElementListener(value -> enterprise.setTotalAvailableRecords(Integer.valueOf(value)));

		final EnterpriseDirectory enterpriseDirectory = new EnterpriseDirectory();
		enterprise.setEnterpriseDirectory(enterpriseDirectory);

		final BroadworksContact contact = new BroadworksContact();
		final Element enterpriseDirectoryElement = root.getChild(URL, "enterpriseDirectory");
		// directoryDetails is matched only under root, then enterpriseDirectory.
		final Element directoryDetails = enterpriseDirectoryElement.getChild(URL, "directoryDetails");
		directoryDetails.getChild(URL, "userId").setEndTextElementListener(
				contact::setUserId);
		directoryDetails.getChild(URL, "firstName").setEndTextElementListener(
				contact::setFirstName);
		directoryDetails.getChild(URL, "lastName").setEndTextElementListener(
				contact::setLastName);
		directoryDetails.getChild(URL, "groupId").setEndTextElementListener(
				contact::setGroupId);
		directoryDetails.getChild(URL, "number").setEndTextElementListener(
				contact::setNumber);
		directoryDetails.getChild(URL, "extension").setEndTextElementListener(
				contact::setExtension);
		// Child elements of additionalDetails write into the same contact as the top-level
		// details, flattening both levels into one object.
		final Element additionalDetails = directoryDetails.getChild(URL, "additionalDetails");
		additionalDetails.getChild(URL, "impId").setEndTextElementListener(
				contact::setImpId);
		additionalDetails.getChild(URL, "bridgeId").setEndTextElementListener(
				contact::setBridgeId);
		additionalDetails.getChild(URL, "roomId").setEndTextElementListener(
				contact::setRoomId);
		// The element emailAddress fills the contact field set through setEmail.
		additionalDetails.getChild(URL, "emailAddress")
				.setEndTextElementListener(contact::setEmail);
		additionalDetails.getChild(URL, "zip").setEndTextElementListener(
				contact::setZip);
		additionalDetails
				.getChild(URL, "location")
				.setEndTextElementListener(contact::setLocation);
		additionalDetails.getChild(URL, "mobileNumber")
				.setEndTextElementListener(contact::setMobileNumber);

		// This fires after additionalDetails has closed, so the copy includes the nested values of
		// this contact. The reset keeps them out of the next contact.
		directoryDetails.setEndElementListener(() -> {
			enterpriseDirectory.addDirectoryDetails(contact.clone());
			contact.reset();
		});

		Xml.parse(new ByteArrayInputStream(xml.getBytes()),
				XsiNames.XML_ENCODING, root.getContentHandler());

		return enterprise;
	}

	/**
	 * Reads the three error fields as plain text; a missing element leaves its field as ErrorInfo
	 * starts it.
	 */
	public static ErrorInfo parseErrorInfo(String xml)
			throws Exception {
		final ErrorInfo errorInfo = new ErrorInfo();
		RootElement root = new RootElement(URL, "ErrorInfo");

		final Element summaryElement = root.getChild(URL, "summary");
		summaryElement.setEndTextElementListener(errorInfo::setSummary);

		final Element summaryEnglishElement = root.getChild(URL, "summaryEnglish");
		summaryEnglishElement.setEndTextElementListener(errorInfo::setSummaryEnglish);

		final Element errorCode = root.getChild(URL, "errorCode");
		// errorCode is kept as text, with no numeric conversion, so any body the server sends is
		// accepted.
		errorCode.setEndTextElementListener(errorInfo::setErrorCode);

		Xml.parse(new ByteArrayInputStream(xml.getBytes()),
				XsiNames.XML_ENCODING, root.getContentHandler());

		return errorInfo;
	}
}
