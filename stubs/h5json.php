{"apkVersion":"12","cdnurl":"https://cdn.example/h5/index.html","spid":"s1"}
