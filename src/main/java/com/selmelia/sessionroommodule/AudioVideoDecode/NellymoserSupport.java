package com.selmelia.sessionroommodule.AudioVideoDecode;
