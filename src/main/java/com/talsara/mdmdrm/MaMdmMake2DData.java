package com.talsara.mdmdrm;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;

/**
 * Builds a file of fixed-width ASCII header fields followed by raw page bytes: a 5-digit page
 * count, a 5-digit largest page size, then one 5-digit size per page. Call setupData, then
 * addPageData once per page in order, then releaseData.
 */
public class MaMdmMake2DData
{
    private String str2DDataFilePath;
    private int iTotalPageCount;
    private int iMaxDataSize;
    private int iCurrentHeadPos;
    private int iCurrentDataPos;
    RandomAccessFile raf;
    DecimalFormat NumFormat;

    public MaMdmMake2DData()
    {
        str2DDataFilePath = null;
        iTotalPageCount = 0;
        iMaxDataSize = 0;
        iCurrentHeadPos = 0;
        iCurrentDataPos = 0;
        raf = null;
        NumFormat = new DecimalFormat("00000");
    }
    
    
    /*
     *  2D 데이타 파일 처리
     */
    
    /**
     * <pre>
     * 2D 데이터 파일을 새로 만들고 헤더(총 페이지수)를 기록
     * </pre>
     * @param strFilePath 2D 데이터 파일 경로
     * @param iPageCount 총 페이지수
     * @return 0: 성공, -1: 파일 오류, -2: 경로 오류
     */
    public int setupData(String strFilePath,int iPageCount)
    {
    	// 초기값 정의
    	int				res				= 0;
    	
    	try
    	{
	    	if(strFilePath==null || strFilePath.length()<=5)
	    	{
	    		return -2;
	    	}
	    	
	    	str2DDataFilePath	= strFilePath;
		    iTotalPageCount		= iPageCount;
	    	
			File fileNewFile = new File(str2DDataFilePath);

			// Mode "rw" does not truncate, so an older, longer file would otherwise keep stale
			// bytes past the new data.
			if(fileNewFile.exists())
			{
				// 존재할 경우 기존 파일을 삭제
				fileNewFile.delete();
			}

			raf = new RandomAccessFile(fileNewFile,"rw");
			
			// 1) 총페이지수 데이터 타입 입력
			String strPageCount = NumFormat.format(iTotalPageCount);
			
			raf.write(strPageCount.getBytes());
			
			// For 3 pages the sizes go at offsets 10, 15 and 20, and the data starts at 25.
			iCurrentDataPos		= (iTotalPageCount+2)*5;
			
			// 페이지별 크기는 총페이지수와 최대 크기 다음부터 기록
			iCurrentHeadPos		= 10;
    	}
    	catch(IOException ioe)
    	{
    		res				= -1;
    		if(raf != null) try { raf.close(); } catch(IOException e) {}
    	}
    	
		return res;
    }
    
    
    /**
     * <pre>
     * 한 페이지의 데이터 크기를 헤더에, 데이터를 본문에 기록
     * </pre>
     * @param iSize 데이터 크기
     * @param byteData 페이지 데이터
     * @return 0: 성공, -1: 파일 오류
     */
    public int addPageData(int iSize,byte[] byteData)
    {
    	// 초기값 정의
    	int				res				= 0;
    	
    	try
    	{
    		// Each size must be at most 99999 to fit its 5-byte slot.
    		String strSize = NumFormat.format(iSize);
    		
    		raf.seek(iCurrentHeadPos);
    		
    		raf.write(strSize.getBytes());
    		
    		raf.seek(iCurrentDataPos);
    		
    		raf.write(byteData,0,iSize);

    		iCurrentHeadPos += 5;
    		iCurrentDataPos	+= iSize;
    		
    		if(iMaxDataSize < iSize)
    		{
    			// 기록된 데이터 사이즈중 가장 큰값을 저장
    			iMaxDataSize = iSize;
    		}
    		
    	}
    	catch(IOException ioe)
    	{
    		res				= -1;
    	}

    	return res;
    }
    
    
    /**
     * <pre>
     * 최대 데이터 크기를 헤더에 기록하고 파일을 닫음
     * </pre>
     * @return 0: 성공, -1: 파일 오류
     */
    public int releaseData()
    {
    	// 초기값 정의
    	int				res				= 0;
    	
    	try
    	{
    		String strData = NumFormat.format(iMaxDataSize);
    		// Offset 5 is the largest-size slot that setupData skips over.
    		raf.seek(5);
    		raf.write(strData.getBytes());
			raf.close();
    	}
    	catch(IOException ioe)
    	{
    		res				= -1;
    		try { raf.close(); } catch(IOException e) {}
    	}

    	return res;
    }
}
