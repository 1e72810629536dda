package cn.aldelio.lifeBetter.utils.dataloder;

/**
 * 网络数据加载管理_常规赛
 * Network data loading and management _ Regular competition
 */
public class DataLoaderModuleRegular extends DataLoader
{
}
