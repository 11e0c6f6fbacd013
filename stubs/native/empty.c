/* Empty stand-in for a library of the navigation engine (gnustl_shared, Qt5Core, UNavCore): SDKComm only loads it. */
