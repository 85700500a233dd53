/*
 * Supplies fixed Hindi text for a two-level menu: an application title, a flat list of 41
 * top-level titles, and a list of sub-entry titles for each top-level position. getSubmenuTitles
 * joins the two levels by walking the positions of getMenuTitles and asking getSubmenusList for
 * each one, so a top-level title's index is the key to its sub-entries. No state is kept between
 * calls. Every call builds new lists and a new map, so a caller may change what it receives
 * without affecting later calls.
 */
package com.apps.hindi.india.history.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Has no fields and no constructor logic, so any instance gives the same results and instances can
 * be created freely.
 */
public class MenuData {
	/**
	 * Returns a constant string literal, so repeated calls give equal values.
	 */
	public String getAppTitle() {
		return "इंडिया हिस्ट्री इन हिंदी";
	}

	/**
	 * Positions 0 to 40 in this list are the only indices getSubmenuTitles ever passes to
	 * getSubmenusList. Adding or removing a title here changes which switch cases are reached. For
	 * example, a 42nd title would get index 41, which has no case and so gets an empty sub-list.
	 */
	public List<String> getMenuTitles(){
		// A new ArrayList on each call keeps insertion order, so index 0 is the first title added.
		// The caller owns the returned list.
		List<String> menus = new ArrayList<>();
		menus.add("हिस्सा 1");
		menus.add("हिस्सा 2");
		menus.add("हिस्सा 3");
		menus.add("हिस्सा 4");
		menus.add("हिस्सा 5");
		menus.add("हिस्सा 6");
		menus.add("हिस्सा 7");
		menus.add("हिस्सा 8");
		menus.add("हिस्सा 9");
		menus.add("हिस्सा 10");
		menus.add("हिस्सा 11");
		menus.add("हिस्सा 12");
		menus.add("हिस्सा 13");
		menus.add("हिस्सा 14");
		menus.add("हिस्सा 15");
		menus.add("हिस्सा 16");
		menus.add("हिस्सा 17");
		menus.add("हिस्सा 18");
		menus.add("हिस्सा 19");
		menus.add("हिस्सा 20");
		menus.add("हिस्सा 21");
		menus.add("हिस्सा 22");
		menus.add("हिस्सा 23");
		menus.add("हिस्सा 24");
		menus.add("हिस्सा 25");
		menus.add("हिस्सा 26");
		menus.add("हिस्सा 27");
		menus.add("हिस्सा 28");
		menus.add("हिस्सा 29");
		menus.add("हिस्सा 30");
		menus.add("हिस्सा 31");
		menus.add("हिस्सा 32");
		menus.add("हिस्सा 33");
		menus.add("हिस्सा 34");
		menus.add("हिस्सा 35");
		menus.add("हिस्सा 36");
		menus.add("हिस्सा 37");
		menus.add("हिस्सा 38");
		menus.add("हिस्सा 39");
		menus.add("हिस्सा 40");
		menus.add("हिस्सा 41");
		return menus;
	}

	/**
	 * Maps a top-level index to its sub-entry titles, in insertion order. Any index without a
	 * case, including negative ones and 41 or more, falls through the switch with nothing added
	 * and returns an empty list rather than null or an exception.
	 */
	private List<String> getSubmenusList(int menuIndex){
		List<String> menus = new ArrayList<>();
		// Each case ends with break, so only one block's entries are added. Removing a break would
		// let the next case's titles be appended to this list too.
		switch (menuIndex){
			case 0:
				menus.add("सिंधुघाटी सभ्यता");
				menus.add("सैंधव लोगो की धार्मिक मान्यताएँ");
				menus.add("महाजनपद");
				menus.add("वैदिक काल");
				menus.add("जैन धर्म");
				menus.add("बौद्ध धर्म");
				menus.add("मगध का इतिहास");
				menus.add("भारतीय इतिहास के प्रमुख युद्ध");
				break;
			case 1:
				menus.add("1206 to 1526 AD");
				menus.add("मुगल राजवंश");
				menus.add("सिक्\u200dख शक्ति का उदय");
				menus.add("भक्ति आंदोलन");
				break;
			case 2:
				menus.add("1857 की क्रांति");
				menus.add("भारतीय स्\u200dवतंत्रता संग्राम (1857-1947)");
				menus.add("भारतीय राष्\u200dट्रीय कांग्रेस");
				menus.add("भारत छोड़ो आंदोलन");
				break;
			case 3:
				menus.add("भारत के ऐतिहासिक स्थल");
				menus.add("विश्व विख्यात व्यक्तित्व");
				break;
			case 4:
				menus.add("भारत का भूगोल");
				break;
			case 5:
				menus.add("चित्रकला");
				menus.add("नृत्यकला");
				menus.add("पुस्तक एवं लेखक");
				menus.add("भारतीय संगीत");
				break;
			case 6:
				menus.add("जनसंख्या एवं साक्षरता");
				menus.add("पर्यावरण");
				menus.add("राजनितिक संरचना");
				menus.add("राष्ट्रीय प्रतीक");
				menus.add("वैज्ञानिक एवं तकनीकी विकास");
				menus.add("शिक्षा");
				break;
			case 7:
				menus.add("\ufeffराजपूत इतिहास RAJPUT HISTORY");
				menus.add("\ufeffराजपूतों की उत्पत्ति");
				menus.add("\ufeffगुर्जर प्रतिहार");
				menus.add("\ufeffगहडवाल (राठौर) राजवंश");
				menus.add("\ufeffचौहान वंश का प्राचीन इतिहास");
				menus.add("\ufeffपरमार वंश");
				menus.add("\ufeffचन्देल वंश");
				menus.add("\ufeffसोलंकी वंश");
				menus.add("\ufeffकलचूरी-चेदी राजवंश");
				menus.add("\ufeffसिसोदिया वंश/गहलोत वंश");
				break;
			case 8:
				menus.add("पानीपत युद्ध प्रथम");
				menus.add("प्रथम विश्वयुद्ध");
				menus.add("पानीपत द्वितीय युद्ध");
				menus.add("द्वितीय विश्वयुद्ध");
				menus.add("1857 की क्रांति");
				menus.add("चौसा का युद्ध");
				menus.add("भारत-पाकिस्तान के बीच प्रथम युद्ध");
				menus.add("भारत पाकिस्तान के बीच द्वितीय युद्ध");
				menus.add("कारगिल युद्ध");
				menus.add("कन्नौज का युद्ध");
				menus.add("खानवा का युद्ध");
				menus.add("मराठा युद्ध");
				menus.add("तराइन का द्वितीय युद्ध");
				menus.add("तराइन का प्रथम युद्ध");
				menus.add("वेदरा युद्ध");
				break;
			case 9:
				menus.add("चालुक्य वंश");
				menus.add("गंग वंश");
				menus.add("होयसल वंश");
				menus.add("काकतीय वंश");
				menus.add("कदम्ब वंश");
				menus.add("पाल वंश");
				menus.add("पल्लव वंश");
				menus.add("राष्ट्रकूट वंश");
				menus.add("विजय नगर साम्राज्य");
				menus.add("देवगिरि का यादव वंश");
				break;
			case 10:
				// Only this first entry of the case carries the leading U+FEFF, so it does not
				// equal the plain "अकबर" added in case 22.
				menus.add("\ufeffअकबर");
				menus.add("सिकन्दर");
				menus.add("अशोक");
				menus.add("चन्द्रगुप्त विक्रमादित्य");
				break;
			case 11:
				menus.add("भगतसिंह");
				menus.add("गुरु गोविंद सिंह");
				menus.add("गुरु नानक");
				menus.add("महाराणा रणजीत सिंह");
				menus.add("महाराणा प्रताप");
				menus.add("रानी लक्ष्मीबाई");
				menus.add("सुभाष चंद्र बोस");
				break;
			case 12:
				// Cases 12 to 14 use generic ASCII labels, so the same label text appears under
				// several indices and cannot tell them apart. Only the top-level index separates
				// them.
				menus.add("part 1");
				menus.add("part 2");
				menus.add("part 3");
				menus.add("part 4");
				break;
			case 13:
				menus.add("part 1");
				menus.add("part 2");
				break;
			case 14:
				menus.add("part 1");
				menus.add("part 2");
				break;
			case 15:
				menus.add("हर्यक वंश");
				menus.add("शिशुनाग वंश");
				menus.add("नंदवंश");
				menus.add("मौर्य राजवंश");
				menus.add("शुंग वंश");
				menus.add("कण्व वंश");
				menus.add("सातवाहन वंश");
				menus.add("मुगल राजवंश");
				menus.add("गुलाम वंश");
				break;
			// Has the same entries in the same order as case 9, but as a separate list. A change
			// to one case does not carry over to the other.
			case 16:
				menus.add("चालुक्य वंश");
				menus.add("गंग वंश");
				menus.add("होयसल वंश");
				menus.add("काकतीय वंश");
				menus.add("कदम्ब वंश");
				menus.add("पाल वंश");
				menus.add("पल्लव वंश");
				menus.add("राष्ट्रकूट वंश");
				menus.add("विजय नगर साम्राज्य");
				menus.add("देवगिरि का यादव वंश");
				break;
			case 17:
				menus.add("राजपूत इतिहास");
				menus.add("राजपूतों की उत्पत्ति");
				menus.add("गुर्जर प्रतिहार");
				menus.add("गहडवाल (राठौर) राजवंश");
				menus.add("चौहान वंश का प्राचीन इतिहास");
				menus.add("परमार वंश");
				menus.add("चन्देल वंश");
				menus.add("सोलंकी वंश");
				menus.add("कलचूरी-चेदी राजवंश");
				menus.add("सिसोदिया वंश/गहलोत वंश");
				break;
			case 18:
				menus.add("असहयोग आंदोलन");
				menus.add("अगस्त क्रांति");
				menus.add("भारत छोड़ो आन्दोलन");
				menus.add("भारतीय स्\u200dवतंत्रता संग्राम");
				menus.add("ख़िलाफ़त आन्दोलन");
				menus.add("नमक सत्याग्रह");
				menus.add("सत्याग्रह आन्दोलन");
				menus.add("यंग बंगाल आन्दोलन");
				break;
			case 19:
				menus.add("एनी बेसेंट");
				menus.add("भीमराव आम्बेडकर");
				menus.add("भीकाजी कामा");
				menus.add("चक्रवर्ती राजगोपालाचारी");
				menus.add("चंद्रशेखर आज़ाद");
				menus.add("चौधरी चरण सिंह");
				menus.add("दादा भाई नौरोजी");
				menus.add("गोपाल कृष्ण गोखले");
				menus.add("भारत के गवर्नर जनरल");
				menus.add("गोविंद बल्लभ पंत");
				menus.add("खुदीराम बोस");
				menus.add("लाल बहादुर शास्त्री");
				menus.add("लाला लाजपत राय");
				break;
			case 20:
				menus.add("जयप्रकाश नारायण");
				menus.add("मदनमोहन मालवीय");
				menus.add("महात्मा गाँधी");
				menus.add("मोरारजी देसाई");
				menus.add("राजगुरु");
				menus.add("राजा राममोहन राय");
				menus.add("राजेन्द्र प्रसाद");
				menus.add("राम मनोहर लोहिया");
				menus.add("राम प्रसाद बिस्मिल");
				menus.add("सरदार पटेल");
				menus.add("सरोजिनी नायडू");
				menus.add("ऊधम सिंह");
				menus.add("सुखदेव");
				menus.add("विनोबा भावे");
				menus.add("वीर सावरकर");
				break;
			case 21:
				// Matches case 8 except for the extra entry at position 6. From there on, every
				// later title sits one position further than in case 8, so equal positions in the
				// two lists do not hold equal titles.
				menus.add("पानीपत युद्ध प्रथम");
				menus.add("प्रथम विश्वयुद्ध");
				menus.add("पानीपत द्वितीय युद्ध");
				menus.add("द्वितीय विश्वयुद्ध");
				menus.add("1857 की क्रांति");
				menus.add("चौसा का युद्ध");
				menus.add("हल्दीघाटी का युद्ध");
				menus.add("भारत-पाकिस्तान के बीच प्रथम युद्ध");
				menus.add("भारत पाकिस्तान के बीच द्वितीय युद्ध");
				menus.add("कारगिल युद्ध");
				menus.add("कन्नौज का युद्ध");
				menus.add("खानवा का युद्ध");
				menus.add("मराठा युद्ध");
				menus.add("तराइन का द्वितीय युद्ध");
				menus.add("तराइन का प्रथम युद्ध");
				menus.add("वेदरा युद्ध");
				break;
			case 22:
				menus.add("अकबर");
				menus.add("सिकन्दर");
				menus.add("अशोक");
				menus.add("शिवाजी");
				menus.add("गुरु गोविंद सिंह");
				menus.add("गुरु नानक");
				menus.add("महाराणा रणजीत सिंह");
				menus.add("महाराणा प्रताप");
				menus.add("रानी लक्ष्मीबाई");
				menus.add("चन्द्रगुप्त विक्रमादित्य");
				menus.add("टीपू सुल्तान");
				break;
			case 23:
				// Has the same seven entries as case 11, built as an independent list.
				menus.add("भगतसिंह");
				menus.add("गुरु गोविंद सिंह");
				menus.add("गुरु नानक");
				menus.add("महाराणा रणजीत सिंह");
				menus.add("महाराणा प्रताप");
				menus.add("रानी लक्ष्मीबाई");
				menus.add("सुभाष चंद्र बोस");
				break;
			case 24:
				menus.add("भारत का ध्वज");
				menus.add("तिरंगे का विकास");
				menus.add("नियम व विनियम");
				menus.add("झंडे का उचित प्रयोग");
				menus.add("पिंगली वेंकैया");
				break;
			case 25:
				menus.add("झण्डा गीत");
				menus.add("वन्दे मातरम्");
				menus.add("हिन्दी अनुवाद");
				menus.add("रचना की पृष्ठभूमि");
				menus.add("वन्दे मातरम का इतिहास");
				break;
			case 26:
				menus.add("स्\u200dवतंत्रता दिवस (भारत)");
				menus.add("स्वतंत्रता से पहले स्वतंत्रता दिवस");
				menus.add("स्वतंत्रता व बंटवारा");
				menus.add("समारोह");
				menus.add("लोकप्रिय संस्कृति में");
				break;
			case 27:
				menus.add("भारत के प्रधानमंत्रियों की सूची");
				menus.add("जवाहरलाल नेहरू");
				menus.add("गुलज़ारीलाल नन्दा");
				menus.add("लालबहादुर शास्त्री");
				menus.add("इन्दिरा गांधी");
				break;
			case 28:
				menus.add("प्रधान मंत्री");
				menus.add("परमाणु कार्यक्रम");
				menus.add("हरित क्रांति");
				menus.add("एक्छ्त्रवाद की ओर झुकाव");
				menus.add("चुनाव");
				break;
			case 29:
				menus.add("मोरारजी देसाई");
				menus.add("चौधरी चरण सिंह");
				menus.add("राजीव गांधी");
				menus.add("विश्वनाथ प्रताप सिंह");
				menus.add("चन्द्रशेखर");
				menus.add("पी॰ वी॰ नरसिम्हा राव");
				menus.add("अटल बिहारी वाजपेयी");
				menus.add("ऍच॰ डी॰ देवगौड़ा");
				menus.add("इन्द्र कुमार गुजराल");
				menus.add("मनमोहन सिंह");
				menus.add("नरेन्द्र मोदी");
				break;
			case 30:
				menus.add("भारत के राष्ट्रपति");
				menus.add("भारत के राष्ट्रपतियों की सूची");
				menus.add("राजेन्द्र प्रसाद");
				menus.add("सर्वपल्ली राधाकृष्णन");
				menus.add("ज़ाकिर हुसैन (राजनीतिज्ञ)");
				menus.add("वी॰ वी॰ गिरि");
				menus.add("मुहम्मद हिदायतुल्लाह");
				menus.add("फ़ख़रुद्दीन अली अहमद");
				menus.add("बासप्पा दनप्पा जत्ती");
				break;
			case 31:
				menus.add("नीलम संजीव रेड्डी");
				menus.add("ज़ैल सिंह");
				menus.add("रामस्वामी वेंकटरमण");
				menus.add("शंकरदयाल शर्मा");
				menus.add("कोच्चेरील रामन नारायणन");
				menus.add("अब्दुल कलाम");
				menus.add("प्रतिभा देवीसिंह पाटिल");
				menus.add("प्रणब मुखर्जी");
				break;
			case 32:
				menus.add("भारत-चीन युद्ध");
				break;
			case 33:
				menus.add("भारत के नृत्य");
				menus.add("वैदिक काल में नृत्य");
				menus.add("भारत के शास्त्रीय नृत्य");
				menus.add("भरतनाट्यम्");
				menus.add("कथकली");
				menus.add("कथक");
				menus.add("ओड़िसी");
				menus.add("मणिपुरी");
				menus.add("मोहिनीअट्टम");
				menus.add("कुचिपुड़ी");
				menus.add("कुटियाट्टम");
				break;
			case 34:
				menus.add("भारतीय संगीत");
				menus.add("राग यमन");
				menus.add("राग भूपाली");
				menus.add("राग बसंत");
				menus.add("राग हिंडोल");
				menus.add("कर्नाटक संगीत");
				menus.add("भारतीय संगीत का इतिहास");
				menus.add("वैदिक काल का संगीत");
				menus.add("भरतमुनि का नाट्यशास्त्र");
				menus.add("मुसलमानों के आगमन के पश्चात");
				menus.add("आधुनिक काल");
				menus.add("लोकनाट्य");
				menus.add("भारतीय लोकनाट्य");
				menus.add("भारत में संगीत-शिक्षण");
				menus.add("गान्धर्व महाविद्यालय");
				menus.add("भातखंडे संगीत विश्वविद्यालय");
				menus.add("विष्णु नारायण भातखंडे");
				menus.add("संगीत संवर्धन एवं प्रचार कार्य");
				menus.add("विष्णु दिगंबर पलुस्कर");
				break;
			case 35:
				menus.add("भारत की संस्कृति");
				menus.add("हिंदू विवाह समारोह");
				menus.add("मंदिर");
				menus.add("वस्त्र-धारण");
				menus.add("इतिहास");
				menus.add("प्रदर्शन कला");
				menus.add("चित्रकारी");
				menus.add("मनोरंजन और खेल");
				menus.add("टेलीविजन");
				menus.add("दर्शन शास्त्र");
				break;
			case 36:
				menus.add("भारत का आर्थिक इतिहास");
				menus.add("सिंधु घाटी सभ्यता");
				menus.add("उद्योग");
				menus.add("ब्रिटिश काल में भारत की अर्थव्यवस्था");
				menus.add("स्वतंत्रत भारत की अर्थव्यवस्था");
				menus.add("भारतीय अर्थव्यवस्था की समयरेखा");
				menus.add("कृषि का इतिहास");
				break;
			case 37:
				menus.add("भारतीय थलसेना");
				menus.add("प्रथम कश्मीर युद्ध (१९४७)");
				menus.add("भारत-चीन युद्ध (१९६२)");
				menus.add("द्वितीय कश्मीर युद्ध (१९६५)");
				menus.add("बांग्लादेश मुक्ति युद्ध (१९७१)");
				menus.add("सियाचिन विवाद (1984-)");
				menus.add("प्रमुख युद्धाभ्यास");
				break;
			case 38:
				menus.add("भारतीय रेल");
				menus.add("भारत में रेलों की शुरुआत");
				menus.add("आधुनिकीकरण");
				menus.add("रेल बजट");
				menus.add("महत्वपूर्ण रेल एवं उपलब्धियाँ");
				break;
			case 39:
				menus.add("भारतीय वायुसेना");
				menus.add("द्वितीय विश्वयुद्ध (१९३९-१९४५)");
				menus.add("आज़ादी के बाद के शुरूआती वर्ष (१९४७-१९५०)");
				menus.add("कौंगो युद्ध व गोवा मुक्ती संग्राम (१९६०-१९६१)");
				menus.add("सीमा विवाद व वायुसेना में बदलाव (१९६२-१९७१)");
				menus.add("बांग्लादेश मुक्ति युद्ध (१९७१)");
				menus.add("कारगिल से पहले की गतिविधियाँ (१९८४-१९८८)");
				menus.add("विमान का उत्पादन");
				break;
			case 40:
				// The last case sits at index 40, the highest index produced from the 41 top-level
				// titles, so each title has a non-empty sub-list. Cases 4, 32 and 40 each hold a
				// single entry.
				menus.add("भारतीय नौसेना");
				break;
		}
		// Reached on every path, including unmatched indices. In that case the list is empty but
		// never null.
		return menus;
	}

	/**
	 * Builds a map keyed by top-level index, covering 0 up to one less than the number of menu
	 * titles. With the 41 titles in getMenuTitles, the keys are 0 to 40 and each value is the
	 * fresh list getSubmenusList returns for that key.
	 */
	public HashMap<Integer, List<String>> getSubmenuTitles(){
		HashMap<Integer, List<String>> submenuTitles = new HashMap<>();
		List<String> menuTitles = getMenuTitles();
		// Only the size of the title list is used, not its contents. The key set follows the
		// number of titles, not the switch cases.
		for(int i=0;i<menuTitles.size();i++){
			// Each put uses a distinct key i, so nothing is overwritten. Autoboxing turns i into
			// the Integer key that callers must use when reading the map.
			submenuTitles.put(i,getSubmenusList(i));
		}
		return submenuTitles;
	}
}
