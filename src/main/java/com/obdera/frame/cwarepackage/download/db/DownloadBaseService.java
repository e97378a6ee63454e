package com.obdera.frame.cwarepackage.download.db;

import android.content.Context;

/**
 * 下载数据库操作抽象类
 */
public abstract class DownloadBaseService {

	/**
	 * The Context is accepted but not kept here, so each subclass must store whatever it needs
	 * from it itself.
	 */
	public DownloadBaseService(Context context) {
	}

	/**
	 * 插入一条数据
	 * 
	 * @param courseId
	 * @param videoId
	 * @param downloadsize
	 * @param pf_trans_code
	 * @param downloadPath
	 */
	public abstract void insert(String courseId, String videoId,
                                int downloadsize, String pf_trans_code, String downloadPath);
	
	/***
	 * 插入一条数据
	 * @param cwId
	 * @param cwareId
	 * @param videoId
	 * @param downloadsize
	 * @param pf_trans_code
	 * @param downloadPath
	 */
	public abstract void insert(String cwId,String cwareId,
	                            String videoId,int downloadsize,
	                            String pf_trans_code, String downloadPath);

	/**
	 * 根据课程和视频id更新下载大小
	 * 
	 * @param courseId
	 * @param videoId
	 * @param downloadedSize
	 */
	public abstract void updateSize(String courseId, String videoId,
                                    int downloadedSize);

	/**
	 * 根据课程和视频id删除一条数据
	 * 
	 * @param courseId
	 * @param videoId
	 */
	public abstract void delete(String courseId, String videoId);

	/**
	 * 根据课程和videoId返回本地下载路径
	 * 
	 * @param courseId
	 * @param videoId
	 * @return
	 */
	public abstract String selectDownloadPath(String courseId, String videoId);

	/**
	 * 根据课程和videoId删除数据库及本地相关数据
	 * 
	 * @param courseId
	 * @param videoId
	 * @param downloadPath
	 */
	public abstract void delete(String courseId, String videoId,
                                String downloadPath);

	/**
	 * 根据课程和videoId更新downloadFinished为1
	 * 
	 * @param courseId
	 * @param videoId
	 */
	public abstract void updateDownloadFinished(String courseId, String videoId);

	/**
	 * 更新已下载的课件大小
	 * 
	 * @param courseId
	 * @param videoId
	 * @param downloadedSize
	 */
	public abstract void updateDownloadedSize(String courseId, String videoId,
                                              int downloadedSize);

	/**
	 * 根据课程Id和视频Id获取视频下载状态
	 * 
	 * @param courseId
	 * @param videoId
	 * @return
	 */
	public abstract int selectDownloadOpen(String courseId, String videoId);
}
