package com.talsara.pdf;

import java.awt.geom.Rectangle2D;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.PDFTextStripperByArea;
import org.apache.pdfbox.text.TextPosition;

/**
 * pdf에서 Text를 추출하는 메서드를 정의한 클래스
 */
public class MaMakeTextInPdf {
	//page번호, word픽셀좌표에 대한 형식 정의
	public static DecimalFormat  objDfNo   = new DecimalFormat("00000");
	//문자열을 읽는 단위 픽셀
	public static int nLineInterval = 7;
	/**
	 * Both intervals are shared by every call and used as divisors, so they must not be 0.
	 */
	public static int nSpaceInterval = 5;
	private static String gstrCharacter = new String("0");
	
	/**
	 * Applies to all later calls in the process: "0" means the platform default charset, anything
	 * else must be a charset name the JVM supports.
	 */
	public static void vSetCharacter(String str){
		gstrCharacter = str;		
	}

	/**
	 * @return ownerkey
	 */
	private static String strOwnerKey(){ 
        return "OWNER_KEY_PLACEHOLDER"; 
	}
	
	/**
     * 파일을 암호화하는 메서드
	 * 
	 * @param pUserPassword 사용자 암호
	 * @param pOwnerPassword 관리자 암호
	 * @param encryptionKeyLength key 길이
	 * @param pIn 원본파일경로
	 * @param pOut	encrypt파일경로
	 * @return 성공 0, 실패 -1
	 */
	public static int iEncryptPdf(String pIn, String pOut, String pUserPassword, String pOwnerPassword, int encryptionKeyLength) {
		int iResult=0;

    	PDDocument document;
		try {
			document = PDDocument.load(new File(pIn));
			
			AccessPermission ap = new AccessPermission();
			ap.setCanExtractContent(false);
			ap.setCanExtractForAccessibility(false);
			ap.setCanModify(false);
			ap.setCanModifyAnnotations(false);
			ap.setCanAssembleDocument(false);
			ap.setCanFillInForm(false);
			// Owner password comes first, then user password; the permissions above are denied
			// when the file is opened with the user password.
			StandardProtectionPolicy spp = new StandardProtectionPolicy(pOwnerPassword, pUserPassword, ap);
	    	spp.setEncryptionKeyLength(encryptionKeyLength);
	    	spp.setPermissions(ap);
			document.protect(spp);
			document.save(pOut); 
	    	document.close();
			
		} catch (IOException e) {
			e.printStackTrace();
			iResult=-1;
		}
		return iResult;
	}
	
	/**
	 * pdf에서 텍스트를 추출하는 메서드
	 * 
	 * @param pIn 추출할 pdf파일 경로
	 * @param pOut 추출한 텍스트 파일 경로
	 * @param type 작업옵션
	 * @return 성공 0, 원본 없음 -1, 추출 실패 -2, 닫기 실패 -3
	 */
	public static int iExtractText(String pIn, String pOut, int type) {
		int iResult=0;

    	PDFTextStripper stripper;
    	PDDocument document = null;
    	FileOutputStream outputFile = null;
    	OutputStreamWriter outputFileWriter = null;
		BufferedWriter bufferwriter = null;
		int page = 0, pagenum = 0;
		File textFile = new File(pIn);

		if(textFile.exists()){
			try {
				document = PDDocument.load(textFile);
				pagenum = document.getNumberOfPages();

				//파일 생성
				outputFile  = new FileOutputStream(new File(pOut));
				outputFileWriter = new OutputStreamWriter(outputFile);
				bufferwriter = new BufferedWriter(outputFileWriter);
				stripper = new PDFTextStripper();

				if(type == 0){
					bufferwriter.write("<!-- TalsaRa 2D Data Start -->");
					bufferwriter.write("\r\n");
				}
				else if(type == 1){
					//전체 페이지 수를 4바이트로 기록
					outputFile.write(intTobyte(pagenum, ByteOrder.BIG_ENDIAN));
				}
				// Type 1 writes its page total straight to outputFile, bypassing the writer, so
				// the writer is flushed before any such direct write.
				bufferwriter.flush();

				//pdf parsing
				for(; page<pagenum;) {
					//pdf페이지 들어가서 페이지수만큼 추출하기 위해 루프
					stripper.setStartPage(page+1);
					stripper.setEndPage(page+1);

					if(type == 0){
						stripper.writeText(document, bufferwriter);
						bufferwriter.write("<!-- TalsaRa 2D Data Gubun -->");
						bufferwriter.write("\r\n");
					}
					else if(type == 1){
						//페이지 텍스트의 바이트 길이를 먼저 기록
						outputFile.write(intTobyte(stripper.getText(document).getBytes().length, ByteOrder.BIG_ENDIAN));
						stripper.writeText(document, bufferwriter);
					}
					else if(type == 2){
						stripper.writeText(document, bufferwriter);
						bufferwriter.write("/MML>");
					}
					
					// Flushing after each page keeps the text ahead of the next length prefix that
					// type 1 writes straight to outputFile.
					bufferwriter.flush();
					page++;
				}

			} catch (IOException e) { 
				e.printStackTrace();
				iResult = -2;
			}
		}
		else{
            //원본 pdf파일이 없는 경우
        	iResult=-1;
		}

		try {
			if(document != null)
	    		document.close();
		} catch (IOException e) {
			e.printStackTrace();
            // A close failure replaces any earlier result, including -2.
            iResult=-3;
		}

		IOUtils.closeQuietly(bufferwriter);

		return iResult;
	}
	
	/**
	 * int형을 byte배열로 반환
	 * 
	 * @param integer 변환할 int값
	 * @param byteOrder 바이트 순서
	 * @return 변환된 4바이트 배열
	 */
	public static byte[] intTobyte(int integer,ByteOrder byteOrder){
		// Always four bytes in the given order; 300 big-endian gives 0, 0, 1, 44.
		ByteBuffer buffer = ByteBuffer.allocate(Integer.BYTES);
        buffer.order(byteOrder);
	    buffer.putInt(integer);
	    return buffer.array();
	}
	
	/**
	 * byte배열을 int형으로 반환
	 * 
	 * @param b 변환할 byte배열
	 * @param byteOrder 바이트 순서
	 * @return 변환된 int값
	 */
	public static int byteToInt(byte[] b,ByteOrder byteOrder){
		// b must hold exactly four bytes: fewer makes getInt fail, more overflows the buffer.
		ByteBuffer buffer = ByteBuffer.allocate(Integer.BYTES); 
        buffer.order(byteOrder);
	    buffer.put(b);
	    buffer.flip();
	    return buffer.getInt();
	}
	
	/**
	 * text를 추출하는 메서드
	 * 
	 * @param pIn 추출할 pdf파일 경로
	 * @param pOut 생성할 2d 데이터 파일 경로
	 * @param nViewType 작업옵션
	 * @param bApply 첫 페이지만 처리할지 여부
	 * @return 성공 0, 텍스트 추출 실패 -1
	 */
	public static int iExtractTextEx(String pIn, String pOut, int nViewType, boolean bApply) {
		// The intermediate file sits next to pOut and is removed only when the second stage
		// succeeds; after a failure it stays.
		String strTempFile = pOut + ".tmp";
		int iResult=0;
		int iResult1=0;
		// Turns off PDFBox logging for the whole process, not just this call.
		Logger.getLogger("org.apache.pdfbox").setLevel(Level.OFF);
		//textfile생성
		iResult1 = iOnlyExtractTextEx(pIn, strTempFile, nViewType, bApply);
		if(iResult1 == 0){
			//2d파일 생성
			iResult = iResult1 = iMakeViewDataForText(strTempFile, pOut, nViewType);
			if(iResult1 == 0){
				//2d파일 생성시 text파일삭제
				File tempFile = new File(strTempFile);
				tempFile.delete();
			}
		}else{
			iResult = -1;
		} 
 
		return iResult;
	}
	
	/**
	 * pdf에서 단어별 좌표와 문자열을 추출해 중간 텍스트 파일을 생성하는 메서드
	 * 
	 * @param inputfilename 추출할 pdf파일 경로
	 * @param outputfilename 생성할 텍스트 파일 경로
	 * @param nViewType 작업옵션
	 * @param bApply 첫 페이지만 처리할지 여부
	 * @return 성공 0, pdf 로드·추출 실패 -1, 파일 생성 실패 -4
	 */
	public static int iOnlyExtractTextEx(String inputfilename, String outputfilename, int nViewType, boolean bApply) {

		int previous_pg = 0;
		File textFile = new File(inputfilename);
		PDDocument document;
		try {
			document = PDDocument.load(textFile);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		// 추출한 문자열을 저장 및 전달하기 위한 변수
		List<MaMakeTextCharCoords> charInfo = new ArrayList<MaMakeTextCharCoords>();
		List<MaMakeTextWordCoords> wordInfo = new ArrayList<MaMakeTextWordCoords>();
		// 페이지별 단어 수
		int npage_words[];
		// 전체 페이지 수
		int pagenum = document.getNumberOfPages();
		
		// bApply인 경우 첫 페이지만 읽는다
		if(bApply)
			pagenum = 1;
		
	
		// With bApply only the first page is read, and the per-page counts are sized to match.
		npage_words = new int[pagenum];
		for(int ai = 0;ai<pagenum; ai++) {
			npage_words[ai] = 0;
		}
		/** text 추출부분 **/
		try {
			PDFParserTextStripper stripper = new PDFParserTextStripper();

			// pdf영역 설정
			PDRectangle cropBox = PDRectangle.A4;
			// Only text inside an A4-sized region at the page origin is extracted.
			Rectangle2D.Float myRect = new Rectangle2D.Float(0, 0, cropBox.getWidth(), cropBox.getHeight() - 1);

			String check_info = new String();
			int page = 0,alength = 0;

			stripper.addRegion("class1", myRect);
			String aTemp="", aTextTemp="";
			int nTextLen=0, nX=0, nY=0, nWidth=0, nHeight=0, nFontSize=0;

			//pdf 변수에따라 페이지수만큼 loop 실행
			for (page = 1; page < pagenum+1; page++) {
				// Position sorting gives characters in reading order, which the word and line
				// logic below depends on.
				stripper.setSortByPosition(true);
				stripper.extractRegions(document.getPage(page-1));
				check_info = stripper.getTextForRegion("class1");
				//공백제거
				check_info = check_info.replaceAll("\\r\\n|\\r|\\n", "");
				// Line breaks and spaces added by the stripper are removed so the string is a
				// plain run of records; a glyph whose text contains a space would shift every
				// later field.
				check_info = check_info.replaceAll(" ", "");
				aTemp = "";
				aTextTemp = "";
				alength = 0;
				nTextLen=0; nX=0; nY=0; nWidth=0; nHeight=0; nFontSize=0;
				int k = page;

				if(check_info.length() == 0){
					//빈페이지인경우 임의의 문자정보를 넣어서 종류로 진행할 수 있게한다.(인데스용)
					charInfo.add(new MaMakeTextCharCoords("", 0, 0, 0, 0, 0, page));
				}
				else{
					// Fields are read back in the order writeString wrote them. Each numeric field
					// must fit in five digits: a value of 100000 or more, or a negative one, makes
					// DecimalFormat emit more characters and misaligns the rest of the page.
					do{
						//문자 길이 읽기
						aTemp = "";
						aTemp = check_info.substring(alength, alength+5);
						alength = alength+5;
						nTextLen = Integer.parseInt(aTemp);

						//문자정보 읽기
						aTextTemp = "";
						aTextTemp = check_info.substring(alength, alength+nTextLen);
						alength = alength+nTextLen;

						aTemp = "";
						aTemp = check_info.substring(alength, alength+5);
						alength = alength+5;
						nX = Integer.parseInt(aTemp);

						aTemp = "";
						aTemp = check_info.substring(alength, alength+5);
						alength = alength+5;
						nY = Integer.parseInt(aTemp);

						aTemp = "";
						aTemp = check_info.substring(alength, alength+5);
						alength = alength+5;
						nWidth = Integer.parseInt(aTemp);

						aTemp = "";
						aTemp = check_info.substring(alength, alength+5);
						alength = alength+5;
						nHeight = Integer.parseInt(aTemp);

						aTemp = "";
						aTemp = check_info.substring(alength, alength+5);
						alength = alength+5;
						nFontSize = Integer.parseInt(aTemp);

						charInfo.add(new MaMakeTextCharCoords(aTextTemp, nX, nY, nWidth, nHeight, nFontSize, k));
					}while(alength <check_info.length() );
				}//end if
			}/**** 텍스트 추출 ****/

			double oldx = 0, oldy = 0, oldw = 0, oldh = 0;
			String oldch = "";
			//라인 번호 초기화
			page = 1;
			int page_words =0;

			if (charInfo.size() > 0) {
				oldy = charInfo.get(0).y;
				oldx = charInfo.get(0).x;
				oldw = charInfo.get(0).width;
				oldh = charInfo.get(0).height;


				boolean firstWord = true;
				// Placeholder only; the first character always takes the new-page branch because
				// previous_pg is 0 and page numbers start at 1.
				MaMakeTextWordCoords wordCoord = new MaMakeTextWordCoords(charInfo.get(0), page);
				wordCoord.clearWr();
				int nXDistance =0;
				MaMakeTextCharCoords charCoord;
				// traverse word by word, each character in word are adjacent in character list
				// all you need to do is keep track page,x,y
				for (int i = 0; i < charInfo.size(); i++) {

					charCoord = charInfo.get(i);

					//이전 문자 끝과 현재 문자 시작 사이의 수평 간격
					nXDistance = (int) Math.abs(charCoord.x - (oldx+oldw));

					// Every branch below closes the current word and starts a new one from this
					// character, so page_words counts the records written for the page.
					if ( previous_pg != charCoord.pg) { // new page!!
						if (firstWord) { // new page at the beginning
							page = (int) (charCoord.y / nLineInterval); // get line#
							wordCoord = new MaMakeTextWordCoords(charCoord, page);
							firstWord = false;
						} else { // change of page
							wordInfo.add(wordCoord);
							page = (int) (charCoord.y / nLineInterval); // get line#
							wordCoord = new MaMakeTextWordCoords(charCoord, page);
							// The finished count belongs to the previous page, index pg - 2; this
							// relies on pages arriving one after another, which the empty-page
							// record ensures.
							npage_words[charCoord.pg - 2] = page_words;
						}
						page_words = 1;
					} else if (oldy + oldh != charCoord.y + charCoord.height) { // new line
						wordInfo.add(wordCoord);
						// The line advances by the vertical gap over nLineInterval, truncated:
						// from y 100 to y 115 adds 2.
						page = (int) (page + Math.abs(oldy - charCoord.y) / nLineInterval);
						wordCoord = new MaMakeTextWordCoords(charCoord, page);
						page_words++;
					} else if (nXDistance > 1) {
						page = (int) (page + Math.abs(oldy - charCoord.y) / nLineInterval);
						wordInfo.add(wordCoord);
						wordCoord = new MaMakeTextWordCoords(charCoord, page);
						page_words++;

					} else if (oldch.equals(" ")&&!charCoord.ch.equals(" ")) {
						wordCoord.addLetter("");
						wordInfo.add(wordCoord);
						wordCoord = new MaMakeTextWordCoords(charCoord, page);
						page_words++;
					} else{
						page = (int) (page + Math.abs(oldy - charCoord.y) / nLineInterval);
						wordInfo.add(wordCoord);
						wordCoord = new MaMakeTextWordCoords(charCoord, page);
						page_words++;
					}

					oldch = charCoord.ch;
					previous_pg = charCoord.pg;
					oldx = charCoord.x;
					oldy = charCoord.y;
					oldw = charCoord.width;
					oldh = charCoord.height;
				}

				// Stores the count for the last page, which the loop never reaches through a page
				// change.
				npage_words[previous_pg-1]= page_words;

				wordInfo.add(wordCoord);

				previous_pg = 0;
				charInfo.clear();
			}

			if(document!=null)
				document.close();

		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("TextExtraction-extractingText ERROR: text 추출 실패");
			IOUtils.closeQuietly(document);
			return -1;
		}

		boolean[] bpg_check = new boolean[pagenum];
		for (int i2 = 0; i2 < pagenum; i2++) {
			bpg_check[i2] = false;
		}
		try {
			int nword_total = wordInfo.size(), page_words;
			// 현재 페이지에서 처리한 단어 수
			int nword = 0;
			previous_pg = 0;
			page_words = 0;
			
			BufferedWriter objFile;
			// "0" selects the platform default charset; any other value is used as a charset name.
			// Byte lengths written here must match the charset iMakeViewDataForText decodes with.
			if (gstrCharacter.equals("0")) {
				objFile = new BufferedWriter(new FileWriter(outputfilename));
			} else {
				objFile = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputfilename), gstrCharacter));
			}				

			// Layout: 5-digit page total, then per page a 5-digit page number and word count, then
			// per word x, y, width, height, font size, line and byte length as 5-digit fields
			// followed by the text bytes.
			objFile.write(objDfNo.format(pagenum));
			for (int a = 0; a < nword_total; a++) {
				MaMakeTextWordCoords wordCoord = wordInfo.get(a);
				if (wordCoord.pg != previous_pg) { // new page!
					previous_pg = wordCoord.pg;
					bpg_check[previous_pg - 1] = true;
					
					page_words = npage_words[previous_pg - 1];
					

					// print total # of words in page and pagenum
					objFile.write(objDfNo.format(previous_pg));
					// An empty first word only comes from the empty-page record.
					if(wordCoord.wr.getBytes().length == 0){
						objFile.write(objDfNo.format(0));
						for(int z = 0; z < 7; z++) objFile.write(objDfNo.format(0)); //빈 페이지: 읽는 쪽이 기대하는 빈 단어 레코드(좌표 6개 + 길이 0)
					}else{
						objFile.write(objDfNo.format(page_words));
					}
				}
				nword++;
				// print word coordinates
				if(wordCoord.wr.getBytes().length != 0){
					objFile.write(objDfNo.format(wordCoord.x));
					objFile.write(objDfNo.format(wordCoord.y));
					objFile.write(objDfNo.format(wordCoord.width));
					objFile.write(objDfNo.format(wordCoord.height));
					objFile.write(objDfNo.format(wordCoord.fontsize));
					objFile.write(objDfNo.format(wordCoord.ln));

					if (gstrCharacter.equals("0")) {
						objFile.write(objDfNo.format(wordCoord.wr.getBytes().length));
					} else {
						objFile.write(objDfNo.format(wordCoord.wr.getBytes(gstrCharacter).length));
					}
					objFile.write(wordCoord.wr);
				}					

				if(nword==page_words){
					nword=0;
				}
			}
			if (objFile != null)
				objFile.close();

			wordInfo.clear();
			return 0;

		} catch (IOException e) {
			e.printStackTrace();
			return -4;
		}
	}
	
	/**
	 * 문자정보를 통해 view정보를 생성하는 메서드
	 * 
	 * @param pIn 문자정보 텍스트 파일 경로
	 * @param pOut 생성할 view 데이터 파일 경로
	 * @param nViewType 작업옵션
	 * @return 성공 0, 파일 오류 -1, 입출력 실패 -3
	 */
	public static int iMakeViewDataForText(String pIn, String pOut, int nViewType) {
		int iResult = 0;
		FileOutputStream outputFile = null;
		InputStream  fis=null;
		BufferedInputStream bis=null;	
		
		File textFile = new File(pIn);

		if(!textFile.isFile()){
			iResult = -1;
			return iResult;
		}
		
		//pt for page total
		int pt=0;
		//pn for page number 
		int pn=0;
		int wt=0;
		int cl=0;
		byte[] temp = new byte[5];
		int last_vertical_pos = 0;int last_horizontal_pos = 0;
		int last_width = 0;int last_height = 0;
		int last_font= 0;
		int l_line = 0;
   		StringBuffer strbuf = new StringBuffer();
		
 	   	String strTemp = new String();
 		String strPda = new String();
		
		OutputStreamWriter fout=null;
		BufferedWriter bw = null;

		try {
		    fis=new FileInputStream(textFile); //파일입력스트림 생성
		    bis=new BufferedInputStream(fis);  //버퍼 입력스트림 생성
		    //textInfo 파일 앞 5바이트는 페이지 토탈숫자를 저장하고 있다.
		    
			try {				
				outputFile = new FileOutputStream(pOut, false);
				if (gstrCharacter.equals("0")) {
					fout = new OutputStreamWriter(outputFile);
					bw = new BufferedWriter(fout);
				
				} else {
					fout = new OutputStreamWriter(outputFile, gstrCharacter);
					bw = new BufferedWriter(fout);

				}
			} catch (IOException e) {
				e.printStackTrace();
				iResult = -1;
				return iResult;
			}

		    
		    bis.read(temp, 0, 5); //temp에 바이트 배열에 읽어드린다  
		    pt = byteArrayToInt(temp);    
		    
		    
		    if(nViewType == 0){
				bw.write("<!-- TalsaRa 2D Data Start -->" + "\r\n");
			}
		    else if(nViewType == 1){
		    	// Nothing is buffered in bw yet, so the 4-byte page total lands first in the file.
		    	outputFile.write(intTobyte(pt, ByteOrder.BIG_ENDIAN));
		    }
		    	

		    
		    // The loop ends when the page number just read reaches pt, not after pt iterations.
		    for(; pn<pt;){
		    	//페이지 정보 읽기
		    	//페이지 정보는 5바이트로 나누어서 int형으로 저장되어 있다.
			    bis.read(temp, 0, 5); //temp에 바이트 배열에 읽어드린다  
			    pn = byteArrayToInt(temp);

			    //워드 수 정보 읽기
			    bis.read(temp, 0, 5); //temp에 바이트 배열에 읽어드린다  
			    wt = byteArrayToInt(temp);

				// The first word record of every page is read before the word loop, even when the
				// word count is 0; empty pages therefore carry seven zero fields.
				bis.read(temp, 0, 5); //수평위치
			    last_horizontal_pos = byteArrayToInt(temp);

				bis.read(temp, 0, 5); //수직위치
			    last_vertical_pos = byteArrayToInt(temp);

				bis.read(temp, 0, 5); //폭
			    last_width = byteArrayToInt(temp);

				bis.read(temp, 0, 5); //높이
			    last_height = byteArrayToInt(temp);

				bis.read(temp, 0, 5); //폰트 크기
				last_font = byteArrayToInt(temp);

				bis.read(temp, 0, 5); //라인번호
			    l_line = byteArrayToInt(temp);
				
			    bis.read(temp, 0, 5); //텍스트 길이
			    cl = byteArrayToInt(temp);			    
				
				byte[] temp2 = new byte[cl]; //temp2에 바이트 배열에 읽어드린다.			
				bis.read(temp2, 0, cl);			
				
				if (gstrCharacter.equals("0")) {
					strPda = new String(temp2);
				} else {
					strPda = new String(temp2, gstrCharacter);
				}			    

			    int nTemp=0;
			    
			    //워드 별 루프
			    for(int m = 0; m < wt; m++){			    	
			    	// The first word starts with one CRLF per line number, then x / nSpaceInterval
			    	// spaces, at least one: x 72 gives 14 spaces.
			    	if(m==0){
						for(nTemp = 0; nTemp < l_line; nTemp++){
							strbuf.append("\r\n");	
						}
		    			//수평 위치만큼 공백으로 들여쓰기
		    			nTemp = last_horizontal_pos/nSpaceInterval;
		    			
		    			strbuf.append(" ");
		    			if(nTemp> 1){
		    				for(int nj =0; nj< nTemp-1; nj++){
		    		    		strbuf.append(" ");
		    				}		    			
			            }
	
		    			strbuf.append(strPda);
			    	}
			    	else{
					    bis.read(temp, 0, 5); //수평위치
					    int horizontal_pos = byteArrayToInt(temp);
	
					    bis.read(temp, 0, 5); //수직위치
					    int vertical_pos = byteArrayToInt(temp);
	
					    bis.read(temp, 0, 5); //폭위치
					    int width = byteArrayToInt(temp);
	
					    bis.read(temp, 0, 5); //높이위치
					    int height = byteArrayToInt(temp);
	
					    bis.read(temp, 0, 5); //폰트 크기
						int font = byteArrayToInt(temp);
	
						bis.read(temp, 0, 5); //라인번호
					    int line = byteArrayToInt(temp);
	
					    bis.read(temp, 0, 5); //길이
					    int nlength = byteArrayToInt(temp);
	
						
						byte[] temp3 = new byte[nlength];
						bis.read(temp3, 0, nlength);
						if (gstrCharacter.equals("0")) {
							strTemp = new String( temp3);
						} else {
							strTemp = new String( temp3, gstrCharacter);
						}					    
					    
					    //세로위치가 한픽셀 이상 차이나는경우
					    if(Math.abs(last_vertical_pos-vertical_pos)>1){						    

					    	int num=0;			    	    	
					    	//이전 라인과의 라인 번호 차이만큼 개행
					    	num=line-l_line;
					    	
					    	//개행
					    	strbuf.append("\r\n");	
	
					    	for(int i = 0; i < num-1; i++){
								strbuf.append("\r\n");	
							}
	
					    	//수평 위치만큼 공백으로 들여쓰기
			    			nTemp = horizontal_pos/nSpaceInterval;

					    	strbuf.append(" ");	
					    	if(nTemp> 1){
					    		for(int i =0; i< nTemp-1; i++){
						    		strbuf.append(" ");
					    		}
					    	}
					    	strbuf.append(strTemp);
					    }
					    //동일 라인에서는 
					    else{  
					    	// Keeps the line's earlier vertical position so small drift along the
					    	// same line is measured against it.
					    	vertical_pos = last_vertical_pos;
		    	    		int nXDistance = Math.abs(horizontal_pos-(last_horizontal_pos +last_width));
		    	    		if(nXDistance > 1){
		    	    			// A gap over 800 is treated as a line break with no indentation.
		    	    			if(nXDistance> 800){
		    	    				//개행
		    			  		   	int num = 0;
									num=line-l_line;	
									strbuf.append("\r\n");	
									for(int i = 0; i < num-1; i++){
										strbuf.append("\r\n");	
									}
		    	    				strbuf.append(strTemp);
		    	    			}
		    	    			else{
		    	    				
		    	    				// Gap spaces are gap / nSpaceInterval, at least one: a gap of
		    	    				// 23 gives 4.
		    	    				nTemp= (int)((double)nXDistance/nSpaceInterval );
		    	    				
		    	    				strbuf.append(" ");	
		    	    				if(nTemp> 1){
		    	    					for(int i =0; i< nTemp-1; i++){
		    	    						strbuf.append(" ");	
		    	    					}
		    	    				}
		    	    				strbuf.append(strTemp);
		    	    			}
		    	    		}
		    	    		else{
		    	    			strbuf.append(strTemp);
		    	    		}
				    	}
					    
					    last_vertical_pos = vertical_pos;
					    last_horizontal_pos = horizontal_pos;
					    last_width = width;
					    last_height = height;
					    last_font= font;
					    l_line = line;

			    	}   
				    
			    }//워드 루프 끝
			    
				if(nViewType == 0){
					strbuf.append("\r\n");
					strbuf.append("<!-- TalsaRa 2D Data Gubun -->"+ "\r\n");
					bw.write(strbuf.toString());
					
				}
				else if(nViewType == 1){
					//byte길이정보를 같이 저장함
					int l;
					if (gstrCharacter.equals("0")) {
						l = strbuf.toString().getBytes().length;
					} else {
						l = strbuf.toString().getBytes(gstrCharacter).length;
					}
					outputFile.write(intTobyte(l, ByteOrder.BIG_ENDIAN));
					bw.write(strbuf.toString());			
					// Flushes so the next page's length prefix, written straight to outputFile,
					// comes after this text.
					bw.flush();
				}else if(nViewType == 2){
					bw.write(strbuf.toString());
					bw.write("/MML>");
				}
				
				strbuf.setLength(0);
		    }
		    bw.close();
		    fis.close(); 
		    bis.close();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
			iResult = -3;
		}
	    return iResult;
	}


	/**
	 * pdf 파일에서 글자를 부분적으로 추출하기 위한 클래스
	 */
	public static class PDFParserTextStripper extends PDFTextStripperByArea {
		public PDFParserTextStripper() throws IOException {

		}

		/**
		 * Encodes each kept glyph as a fixed-width record: a 5-digit text length, the text, then
		 * x, y, width, height and font size as 5-digit integers. Example: "A" at x 72.4, y 100,
		 * width 7.2, height 9, size 12 becomes "00001A0007200100000070000900012".
		 */
		protected void writeString(String s, List<TextPosition> textPositions) throws IOException {
			StringBuffer sb = new StringBuffer();
			String letter = null;
			for (TextPosition text : textPositions) {
				// Whitespace glyphs and glyphs at x 0 or less are dropped, so the region text
				// holds no spaces of its own and every field stays at its expected offset.
				if(Character.isWhitespace(text.getUnicode().charAt(0))) continue;
				if(!(text.getXDirAdj() > (float) 0)) continue;
				if(text.getCharacterCodes()[0] == 0x6DA){
					continue;
				}				
				letter = text.getUnicode();
				sb.append(objDfNo.format(letter.length())).
						append(letter).
						append(objDfNo.format(text.getXDirAdj())).
						append(objDfNo.format(text.getYDirAdj())).
						append(objDfNo.format(text.getWidthDirAdj())).
						append(objDfNo.format(text.getHeight())).
						append(objDfNo.format(text.getFontSize()));
			}

			if (sb != null && sb.length() > 0) {
				writeString(sb.toString());
				sb.setLength(0);
			}

		}
	}
	
	//5자리 숫자 문자 byte배열을 int형으로 반환하는 함수
	public static int byteArrayToInt(byte[] ba){
	  // Reads ASCII digits as a base-10 number, most significant first: "00123" gives 123. Expects
	  // exactly five bytes; non-digit bytes are not rejected.
	  int ret = 0;
	  int len = ba.length;
	  for(int i = 0; i < len; i++){
	       ret = (int) (ret + (ba[i] - 48) * Math.pow(10, 4 - i));
	  }
	  return ret;
	}

}
