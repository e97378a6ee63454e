package be.mirenia.swiftp;

/**
 * FTP服务
 * 
 * 本程序只用它的类名作广播包（CMDBroadcast）的日志标签；FTP服务本身不在本程序中，
 * UDPServer发出的be.mirenia.swiftp.ACTION_START_FTPSERVER广播没有接收者。
 */
public class FsService {

}
